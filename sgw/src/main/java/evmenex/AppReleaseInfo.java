/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static
 * constant, and offers a command-line entry point that displays it. main hands this class to
 * JReleaseInfoViewer, which shows the metadata either through showInfo or as text through
 * showText.
 */
package evmenex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo
	extends ReleaseInfo
{
	/**
	 * Every call returns this same mutable Date instance, so a caller that changes it alters what
	 * later calls return.
	 */
	private static java.util.Date buildDate = new java.util.Date(1469426226487L);
	@Override
	public Date getBuildDate()
	{
		return AppReleaseInfo.buildDate;
	}

	private static String project = "EvmeNex";
	@Override
	public String getProject()
	{
		return AppReleaseInfo.project;
	}

	private static String buildTimeStamp = "20160725-0757";
	@Override
	public String getBuildTimeStamp()
	{
		return AppReleaseInfo.buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	@Override
	public String getCopyright()
	{
		return AppReleaseInfo.copyright;
	}

	private static String mail = "office@vendor.example";
	@Override
	public String getMail()
	{
		return AppReleaseInfo.mail;
	}

	private static String version = "TS-4.0.0-SNAPSHOT";
	@Override
	public String getVersion()
	{
		return AppReleaseInfo.version;
	}

	private static String buildRevision = "4715";
	@Override
	public String getBuildRevision()
	{
		return AppReleaseInfo.buildRevision;
	}

	private static String company = "Example Vendor GmbH.";
	@Override
	public String getCompany()
	{
		return AppReleaseInfo.company;
	}

	private static String buildHost = "jenkins 10.10.8.68";
	@Override
	public String getBuildHost()
	{
		return AppReleaseInfo.buildHost;
	}

	private static String buildNumber = "866";
	@Override
	public String getBuildNumber()
	{
		return AppReleaseInfo.buildNumber;
	}

	private static String home = "http://www.vendor.example";
	@Override
	public String getHome()
	{
		return AppReleaseInfo.home;
	}

	public static void main(String[] args)
		throws Exception
	{
		// Only an exact "-t" as the first argument selects text output; no arguments, or any other
		// first argument such as "-T", opens the info view.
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
