/*
 * Supplies fixed build and product metadata through the ReleaseInfo getters, with a command-line
 * entry that displays it. Each getter returns a private static field set at class load, so every
 * instance reports the same values; main passes the class itself to JReleaseInfoViewer.
 */
package zalrora;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Milliseconds since the epoch; getBuildDate hands out this same Date instance each time
	 * rather than a copy.
	 */
	private static java.util.Date buildDate = new java.util.Date(1469426576073L);
	@Override
	public java.util.Date getBuildDate() { return buildDate; }

	private static String project = "ZalroRa";
	@Override
	public String getProject() { return project; }

	private static String buildTimeStamp = "20160725-0802";
	@Override
	public String getBuildTimeStamp() { return buildTimeStamp; }

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() { return copyright; }

	private static String mail = "office@example-vendor.example";
	@Override
	public String getMail() { return mail; }

	private static String version = "TS-4.0.0-SNAPSHOT";
	@Override
	public String getVersion() { return version; }

	private static String buildRevision = "4715";
	@Override
	public String getBuildRevision() { return buildRevision; }

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() { return company; }

	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() { return buildHost; }

	private static String buildNumber = "866";
	@Override
	public String getBuildNumber() { return buildNumber; }

	private static String home = "http://www.example-vendor.example";
	@Override
	public String getHome() { return home; }

	/**
	 * Show build info; with "-t" as text.
	 */
	public static void main(String[] args) throws Exception
	{
		// The length check runs first so an empty array never reaches args[0]; only an exact "-t"
		// selects showText, and anything else, including no arguments, goes to showInfo.
		if (args.length != 0 && args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}		
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
