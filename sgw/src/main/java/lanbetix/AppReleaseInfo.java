/*
 * Supplies fixed build and release metadata by overriding ReleaseInfo getters, each returning a
 * private static constant set in this class. The main method passes the class object itself, not
 * an instance, to a viewer, which shows these values either as plain text or in a window, chosen
 * by the first command-line argument.
 */
package lanbetix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Milliseconds since the Unix epoch; the l suffix makes the literal a long, since the value
     * exceeds the int range.
     */
    private static Date buildDate = new Date(1469426528748l);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "LanbeTix";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20160725-0802";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Corp.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "contact@vendor.example";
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

    private static String company = "Example Vendor Corp.";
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

    /**
     * Starts the JReleaseInfo application.
     *
     * @param args -t to print plain text otherwise prints in a GUI
     */
    public static void main(String[] args) throws Exception {
        // The length test runs first so an empty argument array never reaches args[0]; only an
        // exact, case-sensitive "-t" as the first argument selects text output, and any later
        // arguments are ignored.
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view =
                    new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            // Any other input, including no arguments at all, falls through to the graphical
            // display.
            JReleaseInfoViewer view =
                    new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }

}
