/*
 * Supplies fixed release metadata for the application by overriding each ReleaseInfo accessor to
 * return a static field set when the class loads. The main method hands this class to a
 * JReleaseInfoViewer and picks one of its two display calls from the command line.
 */
package quarilin;

import com.lanbelor.releaseinfo.ReleaseInfo;

public
class AppReleaseInfo
extends
    ReleaseInfo
{

    /**
     * Built once from a millisecond count since the epoch, and every call returns this same
     * instance.
     */
    private static java.util.Date buildDate = new java.util.Date( 1528797967186L );
    @Override // ReleaseInfo
    public  java.util.Date getBuildDate() { return  buildDate; }

    private static String mail = "office@vendor.example";
    @Override // ReleaseInfo
    public  String getMail() { return  mail; }

    private static String home = "http://www.vendor.example";
    @Override // ReleaseInfo
    public  String getHome() { return  home; }

    private static String buildNumber = "Y";
    @Override // ReleaseInfo
    public  String getBuildNumber() { return  buildNumber; }

    private static String company = "Example Vendor Ltd.";
    @Override // ReleaseInfo
    public  String getCompany() { return  company; }

    private static String buildTimeStamp = "20180612-1106";
    @Override // ReleaseInfo
    public  String getBuildTimeStamp() { return  buildTimeStamp; }

    private static String project = "QuariLin";
    @Override // ReleaseInfo
    public  String getProject() { return  project; }

    private static String copyright = "Example Vendor Ltd.";
    @Override // ReleaseInfo
    public  String getCopyright() { return  copyright; }

    private static String version = "TS-INTERNAL_HEAD";
    @Override // ReleaseInfo
    public  String getVersion() { return  version; }

    private static String buildHost = "build-host.example 192.168.1.101";
    @Override // ReleaseInfo
    public  String getBuildHost() { return  buildHost; }

    private static String buildRevision = "norevision";  
    @Override // ReleaseInfo
    public  String getBuildRevision() { return  buildRevision; }



    public static void main( String[] args ) throws Exception
    {
        // The length check runs first so that reading args[0] cannot throw when no arguments are
        // given; only an exact, case-sensitive "-t" selects showText, and anything else, including
        // no arguments, falls through to showInfo.
        if( (args.length != 0)
        &&  (args[ 0 ].equals( "-t" ))
        ) {

            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showText();
        }
        else {
            JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
            view.showInfo();
        }
    }



}
