package telrilor;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Fixed build metadata, held in static fields, so every instance returns the same values.
 */
public class AppReleaseInfo extends ReleaseInfo
{
	public AppReleaseInfo()
    {
        super();
    } /* ctor */



    /**
     * Milliseconds since the epoch, kept apart from the text timestamp below.
     */
    private static Date buildDate = new Date( 1603192384586L);

    public Date getBuildDate()
    {
        return(buildDate);
    } /* getBuildDate */


    private static String project = "TelriLor";

    public String getProject()
    {
        return(project);
    } /* getProject */


    private static String buildTimeStamp = "20201020-1313";

    public String getBuildTimeStamp()
    {
        return(buildTimeStamp);
    } /* getBuildTimeStamp */


    private static String copyright = "Example Software GmbH.";

    public String getCopyright()
    {
        return(copyright);
    } /* getCopyright */


    private static String mail = "office@company.example";

    public String getMail()
    {
        return(mail);
    } /* getMail */


    private static String version = "TS-3.2.0";

    public String getVersion()
    {
        return(version);
    } /* getVersion */


    private static String buildRevision = "0";

    public String getBuildRevision()
    {
        return(buildRevision);
    } /* getBuildRevision */


    private static String company = "Example Software GmbH.";

    public String getCompany()
    {
        return(company);
    } /* getCompany */


    private static String buildHost = "jenkins 10.10.8.68";

    public String getBuildHost()
    {
        return(buildHost);
    } /* getBuildHost */


    private static String buildNumber = "1141";

    public String getBuildNumber()
    {
        return(buildNumber);
    } /* getBuildNumber */


    private static String home = "http://www.company.example";

    public String getHome()
    {
        return(home);
    } /* getHome */




    /**
     * Main method. Displays the release info of the package.
	* @param args Exactly one argument can be given additionally. This is the string
	*              "-t", resulting in the releaseinfo to be displayed in text format.
	*              Default is graphical display.
	* @throws <code>Exception</code> in case any error occurred during startup of the app.
     */
    public static void main(String args[])
            throws Exception
    {
        JReleaseInfoViewer view = null;

        // The length check must come first, because args[0] on an empty array throws. Only an
        // exact, case-sensitive "-t" picks text mode. Any other first argument, and any further
        // arguments, are ignored and the graphical view is shown.
        if (  (args.length != 0)
                        && args[0].equals( "-t"))
        {
            // The viewer receives the class object, not an instance of it.
            view = new JReleaseInfoViewer( AppReleaseInfo.class);
            view.showText();
        }	/* if */
        else
        {
            view = new JReleaseInfoViewer( AppReleaseInfo.class);
            view.showInfo();
        }	/* else */
    }	/* main */


}	/* class AppReleaseInfo */
