package telrilor;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{
	/**
	 * Holds milliseconds since the epoch, and getBuildDate returns this shared Date object, so a
	 * caller that mutates it changes what every later call sees.
	 */
	private static java.util.Date buildDate = new java.util.Date(1469397312637L);
	public java.util.Date getBuildDate()
	{
		return buildDate;
	}

	private static String project = "TelriLor";
	public String getProject()
	{
		return project;
	}

	private static String buildTimeStamp = "20160724-2355";
	public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
	public String getCopyright()
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";
	public String getMail()
	{
		return mail;
	}

	private static String version = "TS-3.2.0";
	public String getVersion()
	{
		return version;
	}

	private static String buildRevision = "0";
	public String getBuildRevision()
	{
		return buildRevision;
	}

	private static String company = "Example Vendor GmbH.";
	public String getCompany()
	{
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";
	public String getBuildHost()
	{
		return buildHost;
	}

	private static String buildNumber = "112";
	public String getBuildNumber()
	{
		return buildNumber;
	}

	private static String home = "http://www.vendor.example";
	public String getHome()
	{
		return home;
	}

	/**
	 * Only args[0] is checked: "-t" selects plain-text output through showText, while no arguments
	 * or any other first argument uses showInfo. Both branches pass this class to the viewer, and
	 * any further arguments are ignored.
	 */
	public static void main(String[] args) throws Exception
	{
		// The length test runs first, so args[0] is never read from an empty array.
		if ((args.length == 0) || !args[0].equals("-t"))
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
