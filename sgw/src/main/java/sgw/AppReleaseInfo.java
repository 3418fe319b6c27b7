/*
 * Supplies fixed release metadata through a ReleaseInfo subclass whose getters each return a
 * static constant, and gives a main entry point that passes this class to JReleaseInfoViewer for
 * display.
 */
package sgw;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Class provides Implementation of ReleaseInfo for this project. 
 */ 
public class AppReleaseInfo extends ReleaseInfo {
 	
	/**
	 * The build date is a fixed count of milliseconds since the epoch, and every call returns this
	 * same Date instance.
	 */
	private static Date buildDate = new Date(1469426641837L);
	public Date getBuildDate() { 
		return buildDate;
 	}

	private static String project = "SGW";
	public String getProject() { 
		return project;
 	}

	private static String buildTimeStamp = "20160725-0804";
	public String getBuildTimeStamp() { 
		return buildTimeStamp;
 	}

	private static String copyright = "Acme Imaging Ltd.";
	public String getCopyright() { 
		return copyright;
 	}

	private static String mail = "office@acme-imaging.example";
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

	private static String company = "Acme Imaging Ltd.";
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

	private static String home = "http://www.acme-imaging.example";
	public String getHome() { 
		return home;
 	}
 
	/**
	 * Only a first argument of exactly "-t" selects showText; no arguments or any other first
	 * argument selects showInfo, and later arguments are ignored.
	 */
	public static void main (String[] args) throws Exception {
 		// The length test comes first so args[0] is read only when it exists, which avoids an
 		// ArrayIndexOutOfBoundsException on an empty array.
 		if (args.length == 0 || !args[0].equals("-t")){
 			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
 			view.showInfo();
 		} else {
 			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
 			view.showText();
 		}
 	}
}
