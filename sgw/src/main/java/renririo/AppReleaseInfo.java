/*
 * Supplies fixed build and release metadata to the ReleaseInfo base class by overriding each
 * getter to return a private static value. It also offers a command-line entry point that hands
 * this class to JReleaseInfoViewer. The static values are set once at class load and only read by
 * the getters, so every instance reports the same data. main picks the text view or the other view
 * from the first argument.
 */
package renririo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built from a millisecond count since the epoch, as the Date(long) constructor takes it.
	 */
	private static Date  buildDate = new Date(1469425929173L);

	@Override
	public  Date   getBuildDate() {
		return buildDate;
	}
	private static String  project = "RenriRio";

	@Override
	public  String   getProject() {
		return project;
	}
	private static String  buildTimeStamp = "20160725-0752";

	@Override
	public  String   getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String  copyright = "Example Vendor GmbH.";

	@Override
	public  String   getCopyright() {
		return copyright;
	}
	private static String  mail = "office@vendor.example";

	@Override
	public  String   getMail() {
		return mail;
	}
	private static String  version = "TS-4.0.0-SNAPSHOT";

	@Override
	public  String   getVersion() {
		return version;
	}
	private static String  buildRevision = "4715";

	@Override
	public  String   getBuildRevision() {
		return buildRevision;
	}
	private static String  company = "Example Vendor GmbH.";

	@Override
	public  String   getCompany() {
		return company;
	}
	private static String  buildHost = "jenkins 203.0.113.10";

	@Override
	public  String   getBuildHost() {
		return buildHost;
	}
	private static String  buildNumber = "866";

	@Override
	public  String   getBuildNumber() {
		return buildNumber;
	}
	private static String  home = "http://www.vendor.example";

	@Override
	public  String   getHome() {
		return home;
	}
	/**
	 * Shows the release info; as text when the first argument is "-t".
	 *
	 * @param args command line arguments
	 */
	public static void main(String[] args) throws Exception{
		// The length check comes first so that an empty argument array never reaches args[0]. Any
		// other first argument, such as "-x", falls through to showInfo.
		if((args.length!=0)&&args[0].equals("-t")){
			// The viewer receives the class object rather than an instance.
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}else{
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
