/*
 * Supplies fixed build and release metadata through the ReleaseInfo getters, each returning a
 * static constant set in the source. Its main method hands this class to JReleaseInfoViewer and
 * calls showText when the first argument is "-t", or showInfo otherwise.
 */
package calvotor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Build moment in milliseconds since the epoch. getBuildDate returns this same mutable Date
     * instance, so a caller that changes it alters what later calls see.
     */
    private static Date buildDate = new Date(1626359357637L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SpiritHL7V3Client";

    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20210715-1629";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Acme Health Software";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@acme-health.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TS-3.3.0-SNAPSHOT";

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Revision and build number are kept as strings, so callers get them as text, not as numbers.
     */
    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Acme Health Software";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "1121";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.acme-health.example";

    @Override
    public String getHome() {
        return home;
    }

    public static void main(String[] args) throws Exception {
        // Only an exact, case-sensitive "-t" in the first position selects text output, and extra
        // arguments are ignored. An empty array short-circuits before args[0] is read, so no index
        // error occurs.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }

    }
}
