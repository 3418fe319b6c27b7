/*
 * Supplies fixed release metadata for the module by overriding each ReleaseInfo getter to return a
 * private static constant set at class load. The main method opens a JReleaseInfoViewer on this
 * class and picks text output when the first argument is "-t", otherwise the info view.
 */
package welvovex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Versionsinformationen das Modul.
 */
public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The long literal is a millisecond count since the epoch; getBuildDate hands out this one
     * shared Date object on every call.
     */
    private static Date buildDate = new Date( 1469426292354l);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "WelvoVex";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20160725-0758";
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

    public static void main(String[] args) throws Exception {
		// The length check runs first so a call without arguments falls through to the info view
		// instead of failing on args[0]; any other first argument does the same.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
			view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
