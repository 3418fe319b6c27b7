/*
 * Holds fixed release metadata in static fields and returns it through instance getters; main
 * passes this class to a viewer and picks one of its two display calls from the command line.
 */
package quarilin;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built from a fixed millisecond count once per class load, so every getBuildDate call returns
     * the same shared, mutable Date.
     */
    private static Date buildDate = new Date( 1469426053095L );

    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "QuariLin";

    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20160725-0754";

    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Corp.";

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

    private static String company = "Example Vendor Corp.";

    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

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


    public static void main( String[] args ) throws Exception {
        // Only an exact, case-sensitive "-t" as first argument reaches showText; no arguments or
        // anything else, such as "-T", goes to showInfo, and later arguments are ignored.
        if( args.length == 0 || !args[0].equals( "-t" ) ) {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        } else {
            // The viewer is built from the class literal, never from an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }
    }
}
