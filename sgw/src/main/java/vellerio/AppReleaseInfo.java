/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static
 * constant set once at class load. The main method hands the class object, not an instance, to
 * JReleaseInfoViewer, which then presents the values either interactively or as text.
 */
package vellerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Implementation of class <code>ReleaseInfo</code>.
 * <p/>
 */
public class AppReleaseInfo extends ReleaseInfo {
    
    /**
     * The Date is built from a millisecond count, and the same mutable object is returned on every
     * call, so a caller changing it changes later results.
     */
    static private Date buildDate = new Date(1469426174917L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }
    
    static private String project = "VelleRio";
    
    @Override
    public String getProject() {
        return project;
    }
    
    /**
     * Kept as its own string; nothing in this class derives it from buildDate or checks that the
     * two agree.
     */
    static private String buildTimeStamp = "20160725-0756";
    
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }
    
    static private String copyright = "Example Corp.";
    
    @Override
    public String getCopyright() {
        return copyright;
    }
    
    static private String mail = "office@example-corp.example";
    
    @Override
    public String getMail() {
        return mail;
    }
    
    static private String version = "TS-4.0.0-SNAPSHOT";
    
    @Override
    public String getVersion() {
        return version;
    }
    
    static private String buildRevision = "4715";
    
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }
    
    static private String company = "Example Corp.";
    
    @Override
    public String getCompany() {
        return company;
    }
    
    static private String buildHost = "jenkins 10.10.8.68";
    
    @Override
    public String getBuildHost() {
        return buildHost;
    }
    
    static private String buildNumber = "866";
    
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    
    static private String home = "http://www.example-corp.example";
    
    @Override
    public String getHome() {
        return home;
    }
    
    public static void main(String[] args) throws Exception {
        // No arguments, or a first argument other than exactly "-t", selects showInfo. The
        // comparison is case-sensitive, so "-T" also selects showInfo.
        if (args.length == 0 || !args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
    }
}
