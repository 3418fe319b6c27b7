/*
 * Supplies fixed release and build metadata by overriding each getter of the ReleaseInfo base
 * class with a private static field's value. The main method passes this class to a
 * JReleaseInfoViewer, which prints the metadata as text or shows its info view, depending on the
 * first argument.
 */
package stl;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * The fields are static and nothing here assigns them again, so every instance reports the
     * same values.
     */
    private static String    project            = "STL";
    @Override
    public String getProject() { return project; }

    private static String    version            = "TS-4.0.0-SNAPSHOT";
    @Override
    public String getVersion() { return version; }

    private static String    company            = "Acme Medical Software";
    @Override
    public String getCompany() { return company; }
    
    private static String    home               = "http://www.acme-medical.example";
    @Override
    public String getHome() { return home;  }

    private static String    mail               = "office@acme-medical.example";
    @Override
    public String getMail() { return mail; }

    private static String    copyright          = "Acme Medical Software";
    @Override
    public String getCopyright() { return copyright; }

    private static String    buildHost          = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() { return buildHost; }

    private static String    buildNumber        = "866";
    @Override
    public String getBuildNumber() { return buildNumber; }

    private static String    buildRevision      = "4715";
    @Override
    public String getBuildRevision() { return buildRevision;  }

    private static String    buildTimeStamp     = "20160725-0751";
    @Override
    public String getBuildTimeStamp() { return buildTimeStamp; }

    /**
     * The date is built from a fixed millisecond count; nothing in the code ties it to
     * buildTimeStamp.
     */
    private static Date      buildDate          = new Date(1469425912220L);
    @Override
    public Date getBuildDate() { return buildDate; }

    /**
     * Prints release info from the command line.
     * 
     * @param args "-t" shows the info as text, otherwise the info view is shown
     */
    public static void main(String[] args) throws Exception
    {
        // Checking the length first means that running with no arguments shows the info view
        // instead of indexing an empty array.
        if (args.length != 0 && args[0].equals("-t"))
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
