/*
 * Supplies fixed build and release metadata by overriding ReleaseInfo getters, each returning a
 * private static field set when the class loads, so every instance reports identical values. The
 * main method passes this class to JReleaseInfoViewer and picks showInfo or showText from the
 * first command-line argument.
 */
package belraria;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    /**
     * The Date comes from a fixed millisecond count since the epoch, so the build date cannot
     * change at run time.
     */
    private static Date buildDate = new Date(1469426205412L);

    @Override
    public String getProject() {
        return project;
    }
    private static String project = "BelraRia";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    private static String buildTimeStamp = "20160725-0756";

    @Override
    public String getCopyright() {
        return copyright;
    }
    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getMail() {
        return mail;
    }
    private static String mail = "office@vendor.example";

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
    private static String company = "Example Vendor GmbH.";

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
    private static String home = "http://www.vendor.example";



    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" in the first position selects text output; no
        // arguments, "-T" or "x -t" all reach showInfo, and arguments after "-t" are ignored.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            // Text mode builds the same viewer and differs only in calling showText.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }

    }
}
