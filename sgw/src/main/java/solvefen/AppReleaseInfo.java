/*
 * Holds fixed build and vendor metadata in static fields and hands it out through instance getters
 * on a ReleaseInfo subclass. main displays the metadata through JReleaseInfoViewer, in text form
 * when the first argument is "-t".
 */
package solvefen;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{

    /**
     * Kept as epoch milliseconds. Every call to the getter returns this same shared Date, so a
     * change a caller makes to it is seen by all callers.
     */
    private static Date buildDate = new Date(1469426360887L);

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "HL7V3Consumer";

    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20160725-0759";

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";

    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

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

    private static String company = "Example Vendor Ltd.";

    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 203.0.113.68";

    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "866";

    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    public String getHome() {
        return home;
    }


    /**
     * Only the first argument is checked. Exactly "-t" selects showText; no arguments or any other
     * value selects showInfo. Both branches give the viewer the class object, not an instance.
     */
    public static void main(String[] args) throws Exception
    {
        if ( args.length != 0 && args[0].equals("-t"))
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
