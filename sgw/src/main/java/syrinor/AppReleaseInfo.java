/*
 * Supplies fixed release metadata through getters overriding the ReleaseInfo base, each returning
 * a static constant. A command-line entry point passes this class to a viewer, which shows the
 * metadata as text or through its default display.
 */
package syrinor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {
	/**
	 * Held as epoch milliseconds in a static field, so every instance returns the same Date
	 * object.
	 */
	private static Date buildDate = new Date(1469425933665L);
	public Date getBuildDate() {
		return buildDate;
	}

   private static String project = "SyriNor";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20160725-0752";
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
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

	private static String company = "Example Vendor GmbH.";
	public String getCompany() {
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";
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
	 * The viewer gets the class rather than an instance, so it reads the metadata through this
	 * type.
	 */
	public static void main(String[] args) throws Exception {
		// The length check keeps empty args from throwing. Only an exact first argument of -t
		// selects text output; any other argument, or none, falls through to showInfo.
		if (args.length != 0 && args[0].equals("-t")) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
