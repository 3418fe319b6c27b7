/*
 * Supplies fixed release metadata (build date, version, revision, build number, host, project,
 * vendor contact details) by overriding the getters of ReleaseInfo, each returning a static field
 * set at class load. The main method passes this class to JReleaseInfoViewer, which shows the
 * values as text when the first argument is "-t" and through showInfo otherwise.
 */
package calbevik;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Document Info.
 *
 */
public class AppReleaseInfo extends ReleaseInfo {

    // [start_token_release_info]
    private static Date buildDate = new Date( 1469426302679L );

    /**
     * {@inheritDoc}
     */
    public Date getBuildDate() {
        // The fields are static, so every instance returns the same values.
        return buildDate;
    }

    private static String project = "CalbeVik";

    /**
     * {@inheritDoc}
     */
    public String getProject() {
        return project;
    }

    /**
     * This string is kept separately from buildDate, and nothing checks that the two agree.
     */
    private static String buildTimeStamp = "20160725-0758";

    /**
     * {@inheritDoc}
     */
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Inc.";

    /**
     * {@inheritDoc}
     */
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@example-vendor.example";

    /**
     * {@inheritDoc}
     */
    public String getMail() {
        return mail;
    }

    private static String version = "TS-4.0.0-SNAPSHOT";

    /**
     * {@inheritDoc}
     */
    public String getVersion() {
        return version;
    }

    private static String buildRevision = "4715";

    /**
     * {@inheritDoc}
     */
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor Inc.";

    /**
     * {@inheritDoc}
     */
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    /**
     * {@inheritDoc}
     */
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "866";

    /**
     * {@inheritDoc}
     */
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.example-vendor.example";

    /**
     * {@inheritDoc}
     */
    public String getHome() {
        return home;
    }
    // [end_token_release_info]

    public static void main( String[] args ) throws Exception {
        // The length check comes first, so running with no arguments reaches the else branch
        // instead of failing on args[0]. Only the first argument is examined, and any other value
        // also falls through to showInfo.
        if ( args.length != 0 && args[ 0 ].equals( "-t" ) ) {
            // The viewer receives the class object rather than an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        }
    }

}
