/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each of which returns a
 * private static constant. This metadata covers the project, version, build number and revision,
 * build host, timestamp and vendor contact. The main method builds a JReleaseInfoViewer for this
 * class and either prints the information as text or shows it in the viewer.
 */
package ixrerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Every call to getBuildDate returns this same Date object, which is built from a fixed
	 * epoch-millisecond value.
	 */
	private static Date buildDate = new Date( 1469425948664L );
	@Override
	public Date getBuildDate() {
		return buildDate; 
	}
	private static String project = "IxreRio";
	@Override
	public String getProject() { 
		return project;
	}
	private static String buildTimeStamp = "20160725-0752";
	@Override
	public String getBuildTimeStamp() { 
		return buildTimeStamp;
	}
	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright() { 
		return copyright;
	}
	private static String mail = "office@vendor.example";
	@Override
	public String getMail() { 
		return mail;
	}
	private static String version = "TS-4.0.0-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}
	private static String buildRevision = "4715";
	@Override
	public String getBuildRevision() { 
		return buildRevision;			
	}
	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany() { 
		return company;
	}
	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() { 
		return buildHost;
	}
	private static String buildNumber = "866";
	@Override
	public String getBuildNumber() {	
		return buildNumber;	
	}	
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}
	
	public static void main( String[] args ) throws Exception  { 
		JReleaseInfoViewer view;
		// The length check runs first so that args[0] is never read when there are no arguments.
		// Any first argument other than "-t", including none, falls through to showInfo.
		if ( args.length != 0  && args[0].equals( "-t" ) ) {
			view =  new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
		}
		else {
			view =  new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
		}
	}	
}
