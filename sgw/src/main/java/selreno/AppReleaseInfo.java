package selreno;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Fixed build metadata exposed through the ReleaseInfo getters; every instance returns the same
 * static values.
 */
public class AppReleaseInfo extends ReleaseInfo {

	/** Date/time of the assembly */
	private static Date buildDate = new Date(1469426198847L);
	/**
	 * The same Date object is returned on every call, so a caller that modifies it changes what
	 * later calls see.
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	/** The info belongs to this project */
	private static String project = "SelreNo";
	@Override
	public String getProject() {
		return project;
	}

	/** Time stamp of the build */
	private static String buildTimeStamp = "20160725-0756";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	/** Copyrights */
	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}

	/** contacts */
	private static String mail = "office@example-vendor.example";
	@Override
	public String getMail() {
		return mail;
	}

	/** Module version */
	private static String version = "TS-4.0.0-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}

	/** Revision number of the build */
	private static String buildRevision = "4715";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}

	/** The company that maintains this project */
	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() {
		return company;
	}

	/** Host on which the build has been done */
	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	/** Build number */
	private static String buildNumber = "866";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	/** Contains the URL to the project / Company news of the Project */
	private static String home = "http://www.example-vendor.example";
	@Override
	public String getHome() {
		return home;
	}

	/**
	 * Main method to run this application
	 * @param args -t : print info text; otherwise display info
	 */
	public static void main(String[] args) throws Exception {
		// The length check must come first so an empty argument list never reaches args[0]; any
		// first argument other than "-t" shows the info view.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
