package belmefen;

import java.util.Date;

/**
 * Subclass of the release-info base type whose getters each return a fixed static value; nothing
 * in this class assigns these fields after initialisation.
 */
public class AppReleaseInfo extends
		com.lanbelor.releaseinfo.ReleaseInfo {

	private static Date buildDate =new Date( 1469426406445l);

	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "BELMEFEN";

	public java.lang.String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20160725-0800";

	public java.lang.String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";

	public java.lang.String getCopyright() {
		return copyright;
	}

	private static String mail = "office@vendor.example";

	public java.lang.String getMail() {
		return mail;
	}

	private static String version = "TS-4.0.0-SNAPSHOT";

	public java.lang.String getVersion() {
		return version;
	}

	private static String buildRevision = "4715";

	public java.lang.String getBuildRevision() {
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";

	public java.lang.String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 10.10.8.68";

	public java.lang.String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "866";

	public java.lang.String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";

	public java.lang.String getHome() {
		return home;
	}

	/**
	 * Entry point: both branches build the viewer from this class object and differ only in which
	 * view method they call.
	 */
	public static void main(String[] args) throws Exception {
		// The length check runs first so an empty args array never reaches args[0]; equals is
		// case-sensitive, so "-T" or any other first argument falls through to showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(
					AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(
					AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
