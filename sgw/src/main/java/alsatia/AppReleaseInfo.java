/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * constant set at class load. The main method hands this class to JReleaseInfoViewer and calls
 * either showInfo or showText, depending on the first command-line argument.
 */
package alsatia;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo
{

    /**
     * Built once from a fixed millisecond count when the class loads; every getBuildDate call
     * returns this same instance rather than a new one.
     */
    private static java.util.Date buildDate = new java.util.Date(1469426475659L);
    @Override
    public java.util.Date getBuildDate()
    {
        return buildDate;
    }
    private static String project = "AlsaTia";
    @Override
    public String getProject()
    {
        return project;
    }
    private static String buildTimeStamp = "20160725-0801";
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }
    private static String copyright = "Example Vendor Ltd.";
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
    private static String company = "Example Vendor Ltd.";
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

    /**
     * The length test runs first so args[0] is never read from an empty array. Example: no args or
     * "-T" calls showInfo, since equals is case-sensitive; only an exact "-t" calls showText.
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length == 0 || !args[0].equals("-t"))
        {
            // The viewer receives the class object, not an instance.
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
