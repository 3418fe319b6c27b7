/*
 * Supplies fixed build and release metadata by overriding the base class getters, each returning a
 * static value set here; main passes this class to a viewer and shows it as info or as text.
 */
package zallanor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * The build moment is held as milliseconds since the epoch in one static Date, so every call
	 * returns that same object.
	 */
	private static Date buildDate= new Date(1469426413071L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	
	private static String project= "ZallaNor";
	@Override
	public String getProject() {
		return project;
	}
	
	private static String buildTimeStamp= "20160725-0800";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	
	private static String copyright= "Example Vendor Ltd.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	
	private static String mail= "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}
	
	private static String version= "TS-4.0.0-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}
	
	private static String buildRevision= "4715";
	@Override
	public String getBuildRevision() {
		return buildRevision;
	}
	
	private static String company= "Example Vendor Ltd.";
	@Override
	public String getCompany() {
		return company;
	}
	
	private static String buildHost= "jenkins 10.10.8.68";
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	
	private static String buildNumber= "866";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	
	private static String home= "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}
	
		
	public static void main(final String[] args) throws Exception {
		// The length check runs first, so an empty argument array never reaches args[0]; only an
		// exact "-t" selects text, while "-T" or any other argument opens the info view.
		if( args.length==0 || !args[0].equals("-t") ) {
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else {
			JReleaseInfoViewer view= new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		
	}

}
