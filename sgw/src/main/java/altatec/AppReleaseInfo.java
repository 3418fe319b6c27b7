/*
 * Supplies fixed release metadata for the application by overriding each ReleaseInfo getter to
 * return a private static field, and adds a command-line entry point that hands this class to a
 * viewer. The getters keep no state of their own, so editing a field changes what every caller and
 * the viewer report.
 */
package altatec;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The literal counts milliseconds since the epoch; the trailing letter makes it a long, since
     * the value exceeds int range.
     */
    private static java.util.Date buildDate = new java.util.Date(1469426121609l);

    @Override
        public java.util.Date getBuildDate() {
            return buildDate;
        }

    private static String project = "AltaTec";

    @Override
        public String getProject() {
            return project;
        }

    /**
     * Nothing links this stamp to buildDate, so each must be updated by hand.
     */
    private static String buildTimeStamp = "20160725-0755";

    @Override
        public String getBuildTimeStamp() {
            return buildTimeStamp;
        }

    private static String copyright = "Example Vendor GmbH.";

    @Override
        public String getCopyright() {
            return copyright;
        }

    private static String mail = "office@vendor.example";

    @Override
        public String getMail() {
            return mail;
        }

    private static String version = "TS-4.0.0-SNAPSHOT";

    @Override
        public String getVersion() {
            return version;
        }

    private static String buildRevision = "4715";

    @Override
        public String getBuildRevision() {
            return buildRevision;
        }

    private static String company = "Example Vendor GmbH.";

    @Override
        public String getCompany() {
            return company;
        }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
        public String getBuildHost() {
            return buildHost;
        }

    private static String buildNumber = "866";

    @Override
        public String getBuildNumber() {
            return buildNumber;
        }

    private static String home = "http://www.vendor.example";

    @Override
        public String getHome() {
            return home;
        }

    public static void main(String[] args) throws Exception
    {
        // Only an exact "-t" selects text output: no arguments, or "-T", falls to showInfo; later
        // arguments are ignored.
        if (args.length == 0 || !args[0].equals("-t"))
        {
            // The viewer receives the class object rather than an instance.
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
