/*
 * Supplies fixed build and release metadata by overriding the ReleaseInfo getters with values held
 * in static fields. The main method displays this information through a JReleaseInfoViewer built
 * for this class. It uses text output when the first argument is "-t" and showInfo otherwise.
 */
package valueset;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * ReleaseInfo for valueset (ValueSet)
 */
public class AppReleaseInfo extends ReleaseInfo {
	
	/**
	 * Stored as milliseconds since the epoch, the way java.util.Date takes its time.
	 */
	private static Date buildDate = new Date(1469425901445L);
	public Date getBuildDate() { return buildDate; }
		
	private static String project = "ValueSet";
	public String getProject() { return project; }
		
	private static String buildTimeStamp = "20160725-0751";
	public String getBuildTimeStamp() { return buildTimeStamp; }
		
	private static String copyright = "Example Vendor Ltd.";
	public String getCopyright() { return copyright; }
		
	private static String mail = "office@vendor.example";
	public String getMail() { return mail; }
		
	private static String version = "TS-4.0.0-SNAPSHOT";
	public String getVersion() { return version; }
		
	private static String buildRevision = "4715";
	public String getBuildRevision() { return buildRevision; }
		
	private static String company = "Example Vendor Ltd.";
	public String getCompany() { return company; }
		
	private static String buildHost = "jenkins 203.0.113.68";
	public String getBuildHost() { return buildHost; }
		
	private static String buildNumber = "866";
	public String getBuildNumber() { return buildNumber; }
		
	private static String home = "http://www.vendor.example";
	public String getHome() { return home; }
	
	//---support for main--------------------------------------
	
	public static void main(String[] args) throws Exception {
		// Checking the length first keeps args[0] from throwing on an empty array. No arguments,
		// or any other first argument, leads to showInfo.
		if(args.length != 0 && args[0].equals("-t")) /* with -t */ {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
