/*
 * Supplies fixed release metadata, with each getter returning a static value set in this class,
 * and offers a command-line entry point that passes this class to a viewer to show that metadata.
 */
package melsatix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	private static Date buildDate = new Date(1469426284831l);
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "MelsaTix";
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "20160725-0758";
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
	 * The viewer receives the class object, not an instance, and the first argument chooses the
	 * display mode.
	 */
	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view = null;
		// With no arguments, or a first argument other than exactly "-t", showInfo is used; only
		// "-t" selects showText, and later arguments are ignored. The length check comes first so
		// args[0] is never read from an empty array.
		if (0 == args.length || 
			!args[0].equals("-t")) {
		  view = new JReleaseInfoViewer(melsatix.AppReleaseInfo.class);
		  view.showInfo();
		} else {
	      view = new JReleaseInfoViewer(melsatix.AppReleaseInfo.class);
		  view.showText();
		} 
	}
}
