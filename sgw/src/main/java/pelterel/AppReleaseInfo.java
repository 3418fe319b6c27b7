/*
 * Holds fixed build and release metadata as static constants read through instance getters, and
 * gives a command-line entry point that passes this class to a JReleaseInfoViewer. A first
 * argument of "-t" selects the viewer's text output, and any other or no argument selects its info
 * display.
 */
package pelterel;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Each getter returns a static field, so every instance reports the same values.
	 */
	private static Date buildDate = new Date(1469426373386L);
	public Date getBuildDate() { return buildDate; };   
	private static String project = "PelteRel";
	public String getProject() { return project; };   
	private static String buildTimeStamp = "20160725-0759";
	public String getBuildTimeStamp() { return buildTimeStamp; };   
	private static String copyright = "Example Vendor Inc.";
	public String getCopyright() { return copyright; };   
	private static String mail = "office@vendor.example";
	public String getMail() { return mail; };   
	private static String version = "TS-4.0.0-SNAPSHOT";
	public String getVersion() { return version; };   
	private static String buildRevision = "4715";
	public String getBuildRevision() { return buildRevision; };   
	private static String company = "Example Vendor Inc.";
	public String getCompany() { return company; };   
	private static String buildHost = "jenkins 10.10.8.68";
	public String getBuildHost() { return buildHost; };   
	private static String buildNumber = "866";
	public String getBuildNumber() { return buildNumber; };   
	private static String home = "http://www.vendor.example";
	public String getHome() { return home; };   

	public static void main(String[] args) throws Exception {
		// Checking args.length first keeps args[0] from throwing on an empty array, and only the
		// exact, case-sensitive "-t" selects text mode.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
