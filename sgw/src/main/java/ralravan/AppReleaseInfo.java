/*
 * Supplies fixed build and release metadata by overriding each getter of the ReleaseInfo base
 * class with a value held in a private static field. Every getter just returns its constant, so
 * all instances report the same values. A main entry point passes this class to a viewer, choosing
 * text output or showInfo from its first argument.
 */
package ralravan;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

    /**
     * The Date is created once from a millisecond count when the class loads, and getBuildDate
     * returns that same object on every call.
     */
    private static java.util.Date buildDate = new java.util.Date(1651656269330L);
    @Override
    public java.util.Date getBuildDate()
    {
        return buildDate;
    }

    private static String project = "SpiritHL7Consumer";
    @Override
    public String getProject()
    {
        return project;
    }

    private static String buildTimeStamp = "20220504-1124";
    @Override
    public String getBuildTimeStamp()
    {
        return buildTimeStamp;
    }

    private static String copyright = "Example Medical GmbH.";
    @Override
    public String getCopyright()
    {
        return copyright;
    }

    private static String mail = "office@example-medical.example";
    @Override
    public String getMail()
    {
        return mail;
    }

    private static String version = "TS-3.3.0-SNAPSHOT";
    @Override
    public String getVersion()
    {
        return version;
    }

    private static String buildRevision = "0";
    @Override
    public String getBuildRevision()
    {
        return buildRevision;
    }

    private static String company = "Example Medical GmbH.";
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

    private static String buildNumber = "1122";
    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }

    private static String home = "http://www.example-medical.example";
    @Override
    public String getHome()
    {
        return home;
    }

    public static void main(String[] args)
            throws Exception
    {
        // The length check runs first so args[0] is never read when no arguments are given; any
        // first argument other than exactly "-t", such as "-T", takes the showInfo branch, and
        // further arguments are ignored.
        if (args.length == 0
                || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
