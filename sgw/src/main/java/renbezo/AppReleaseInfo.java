/*
 * Supplies fixed release metadata through the ReleaseInfo base class by overriding each getter to
 * return a private static constant set once at class load. A command-line entry point hands this
 * class to a JReleaseInfoViewer and picks its display from the first argument.
 */
package renbezo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    /**
     * Date(long) reads the literal as milliseconds since the epoch; being static, one Date object
     * serves every instance.
     */
    private static Date buildDate = new Date(1469426186996l);

    @Override
    public String getProject() {
        return project;
    }
    private static String project = "RenbeZo";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    /**
     * This string is kept separately from buildDate, so editing one does not update the other.
     */
    private static String buildTimeStamp = "20160725-0756";

    @Override
    public String getCopyright() {
        return copyright;
    }
    private static String copyright = "Example Vendor Ltd.";

    @Override
    public String getMail() {
        return mail;
    }
    private static String mail = "office@example-vendor.example";

    @Override
    public String getVersion() {
        return version;
    }
    private static String version = "TS-4.0.0-SNAPSHOT";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }
    private static String buildRevision = "4715";

    @Override
    public String getCompany() {
        return company;
    }
    private static String company = "Example Vendor Ltd.";

    @Override
    public String getBuildHost() {
        return buildHost;
    }
    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    private static String buildNumber = "866";

    @Override
    public String getHome() {
        return home;
    }
    private static String home = "http://www.example-vendor.example";

    public static void main(String[] args)
            throws Exception
    {
        // The length check runs first so args[0] is read only when present; no arguments, or any
        // first argument except exactly "-t", falls to the else branch.
        if ((args.length != 0) && (args[0].equals("-t")))
        {
            // The viewer gets the class object, not an instance, in both branches.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            // Without "-t", showInfo is used instead of showText.
            view.showInfo();
        }
    }
}
