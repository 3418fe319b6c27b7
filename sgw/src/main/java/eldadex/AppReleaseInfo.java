/*
 * Supplies fixed release metadata by overriding the base class's getters, each of which returns a
 * static constant. main displays this metadata through a viewer built for this class.
 */
package eldadex;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

	/**
	 * The build date is held as epoch milliseconds.
	 */
	private static java.util.Date buildDate = new java.util.Date(1469426246422L);

	public java.util.Date getBuildDate() {
		return buildDate;
	}

	private static String project = "EldaDex";

	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20160725-0757";

	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor Inc.";

	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";

	public String getMail() {
		return mail;
	}

	private static String version = "TS-4.0.0-SNAPSHOT";

	public String getVersion() {
		return version;
	}

	private static String buildRevision = "4715";

	public String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor Inc.";

	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";

	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "866";

	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	public String getHome() {
		return home;
	}

	/**
	 * With no arguments, or with any first argument other than -t, the viewer uses showInfo. Only
	 * -t as the first argument switches it to showText.
	 */
	public static void main(String[] args) throws Exception {

		// start viewer
		if( (args.length == 0) || (args[0].equals("-t") == false) ) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
