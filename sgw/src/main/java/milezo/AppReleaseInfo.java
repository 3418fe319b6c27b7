/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static field,
 * and offers a main entry point that hands this class to a JReleaseInfoViewer. The values are set
 * at class load and never reassigned, so every instance reports the same data.
 */
package milezo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	//@BuildDate
	private static Date buildDate = new Date(1651656259232L);

	/**
	 * Returns the one shared Date object, built from a millisecond count since the epoch, not a
	 * new copy per call.
	 */
	@Override
	public Date getBuildDate()	{	return buildDate;	}

	//@Project
	private static String project = "SpiritHL7Mapping";

	@Override
	public String getProject()	{	return project;	}

	//@BuildTimeStamp
	private static String buildTimeStamp = "20220504-1124";

	@Override
	public String getBuildTimeStamp()	{	return buildTimeStamp;	}

	//@Copyright
	private static String copyright = "Example Company Ltd.";

	@Override
	public String getCopyright()	{	return copyright;	}

	//@Mail
	private static String mail = "office@company.example";

	@Override
	public String getMail()	{	return mail;	}

	//@Version
	private static String version = "TS-3.3.0-SNAPSHOT";

	@Override
	public String getVersion()	{	return version;	}

	//@BuildRevision
	private static String buildRevision = "0";

	@Override
	public String getBuildRevision()	{	return buildRevision;	}

	//@Company
	private static String company = "Example Company Ltd.";

	@Override
	public String getCompany()	{	return company;	}

	//@BuildHost
	private static String buildHost = "jenkins 10.10.8.68";

	@Override
	public String getBuildHost()	{	return buildHost;	}

	//@BuildNumber
	private static String buildNumber = "1122";

	@Override
	public String getBuildNumber()	{	return buildNumber;	}

	//@Home
	private static String home = "http://www.company.example";

	@Override
	public String getHome()	{	return home;	}

	public static void main(String[] args) throws Exception
	{
		// Runs with no arguments, or when the first argument is not exactly "-t" (case-sensitive),
		// so "-T" still calls showInfo.
		if (args.length == 0 || ! args[0].equals("-t"))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
		else
		{
			// Reached only for a first argument of exactly "-t"; any later arguments are ignored.
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText	();
		}
	}
}
