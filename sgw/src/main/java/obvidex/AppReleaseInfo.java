/*
 * Supplies fixed build and release metadata by overriding each ReleaseInfo getter to return a
 * private static constant. The main method passes this class to JReleaseInfoViewer and calls
 * either showText or showInfo, depending on the first command-line argument.
 */
package obvidex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
	@Override
    public Date getBuildDate()
    {
        return buildDate;
    }

	/**
	 * The value is milliseconds since the epoch, as the Date(long) constructor takes. getBuildDate
	 * returns this one shared Date object, so a caller that changes it changes what every later
	 * call sees.
	 */
	private static Date buildDate = new Date( 1469426181989L );

	@Override
    public String getProject()
    {
        return project;
    }

	private static String project = "ObviDex";

	@Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

	private static String buildTimeStamp = "20160725-0756";

	@Override
    public String getCopyright()
    {
        return copyright;
    }

	private static String copyright = "Example Vendor Ltd.";

	@Override
    public String getMail()
    {
        return mail;
    }

	private static String mail = "office@vendor.example";

	@Override
    public String getVersion()
    {
        return version;
    }

	private static String version = "TS-4.0.0-SNAPSHOT";

	@Override
    public String getBuildRevision()
    {
		return buildRevision;
    }

	private static String buildRevision = "4715";

	@Override
    public String getCompany()
    {
        return company;
    }

	private static String company = "Example Vendor Ltd.";

	@Override
    public String getBuildHost()
    {
        return buildHost;
    }

	private static String buildHost = "jenkins 10.10.8.68";

	@Override
    public String getBuildNumber()
    {
        return buildNumber;
    }

	private static String buildNumber = "866";

	@Override
    public String getHome()
    {
        return home;
    }

	private static String home = "http://www.vendor.example";



	public static void main( String[] args )
	throws Exception
	{
	    // The length test runs first, so args[0] is never read from an empty array. Only an exact
	    // "-t" selects showText; no argument, or any other argument, falls through to showInfo.
	    if( args.length != 0 && args[0].equals( "-t" ) )
	    {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showText();
	    }
	    else
	    {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
			view.showInfo();
	    }
	}
}
