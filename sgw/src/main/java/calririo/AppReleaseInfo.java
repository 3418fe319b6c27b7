/*
 * Supplies fixed release metadata for the application by overriding the ReleaseInfo getters, each
 * returning a static value set when the class loads. main shows that metadata through a viewer
 * built for this class.
 */
package calririo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	
   /**
    * The getter hands out this one shared Date instance, so a caller that mutates it changes the
    * value every later caller sees.
    */
   private static Date buildDate 	= new Date(1469426627667l);
	public Date getBuildDate()
	{
		return buildDate;
	}

	private static String project 		= "CalriRio";
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp 			= "20160725-0803";
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright 	= "Example Vendor GmbH.";
	public String getCopyright()
	{
		return copyright;
	}

	private static String mail 		= "office@example-vendor.example";
	public String getMail()
	{
		return mail;
	}


	private static String version 		= "TS-4.0.0-SNAPSHOT";
	public String getVersion()
	{
		return version;
	}
	private static String buildRevision = "4715";
	public String getBuildRevision()
	{
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany()
	{
		return company;
	}


	private static String buildHost 			= "jenkins 10.10.8.68";
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber 			= "866";
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home 			= "http://www.example-vendor.example";
	public String getHome()
	{
		return home;
	}
	/**
	 * With no arguments, or any first argument other than exactly "-t", showInfo is used; only
	 * "-t" selects showText, and further arguments are ignored.
	 */
	public static void main(String args[]) throws Exception
	{
		if (args.length == 0 || !args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
}
