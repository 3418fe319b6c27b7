/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each returning a private
 * static constant, and offers a command-line entry point that hands this class to
 * JReleaseInfoViewer for display.
 */
package ellanor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
 

    /**
     * Held as milliseconds since the epoch, and getBuildDate returns this one shared Date instance
     * itself, so any change a caller makes to it is seen by every later caller.
     */
    private static Date buildDate = new Date (1469426158446L);

    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "EllaNor";

    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "20160725-0755";

    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail()
    {
        return mail;
    }

    private static String version = "TS-4.0.0-SNAPSHOT";

    @Override
    public String getVersion()
    {
        return version;
    }

    private static String buildRevision = "4715";

    @Override
    public String getBuildRevision()
    {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";

    @Override
    public String getCompany()
    {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost()
    {
        return buildHost;
    }
    private static String buildNumber = "866";

    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome()
    {
        return home;
    }

    public static void main (String[] args) throws Exception
    {
        // The length check runs first so args[0] is never read from an empty array. For example,
        // "-t" or "-t x" selects showText, while no arguments or "-x" fall through to showInfo.
        if(args.length != 0 && args[0].equals("-t"))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
