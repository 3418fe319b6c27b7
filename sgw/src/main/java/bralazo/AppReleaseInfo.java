package bralazo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo
extends ReleaseInfo
{
    private static Date     buildDate;
    private static String   buildHost;
    private static String   buildNumber;
    private static String   buildRevision;
    private static String   buildTimeStamp;
    private static String   company;
    private static String   copyright;
    private static String   home;
    private static String   mail;
    private static String   project;
    private static String   version;

    /**
     * Values are fixed when the class loads and are shared by all instances. The getters only
     * return them.
     */
    static
    {
      // Build time as milliseconds since the epoch.
      buildDate      = new Date(1469425834539L);
      buildHost      = "jenkins 10.10.8.68";
      buildNumber    = "866";
      buildRevision  = "4715";
      buildTimeStamp = "20160725-0750";
      company        = "Example Vendor Ltd.";
      copyright      = "Example Vendor Ltd.";
      home           = "http://www.vendor.example";
      mail           = "office@vendor.example";
      project        = "BralaZo";
      version        = "TS-4.0.0-SNAPSHOT";
    } // init

    /**
     * Instances hold no state of their own. The viewer in main is given the class rather than an
     * instance.
     */
    public AppReleaseInfo() {}

    /** Returns the date and time the peoject was build.
     *  @return buildate. */
    @Override
    public Date getBuildDate()
    {
        return buildDate;
    }
    /** Returns the the host name the build process runned on.
     *  @return host name. */
    @Override
    public String getBuildHost()
    {
        return buildHost;
    }
    /** Returns the build number.
     *  @return build number. */
    @Override
    public String getBuildNumber()
    {
        return buildNumber;
    }
    /** Returns the SCM revision number.
     *  @return revision. */
    @Override
    public String getBuildRevision()
    {
       return buildRevision;
    }

    /** Returns the time stamp the project was build.
     *  @return build time stamp. */
    @Override
    public String getBuildTimeStamp()
    {
       return buildTimeStamp;
    }
    /** Returns the name of the company that producess this project.
     *  @return company name.*/
    @Override
    public String getCompany()
    {
        return company;
    }
    /** Returns the copright message of this project.
     *  @return copyright message.*/
    @Override
    public String getCopyright()
    {
        return copyright;
    }
    /** Returns the home URL for this project.
     *  @return home URL. */
    @Override
    public String getHome()
    {
        return home;
    }
    /** Returns the mail
     *  @return mail */
    @Override
    public String getMail()
    {
        return mail;
    }
    /** Returns the project name.
     *  @return project name. */
    @Override
    public String getProject()
    {
        return project;
    }
    /** Returns the project version number.
     *  @return version number. */
    @Override
    public String getVersion()
    {
        return version;
    }

    /** Shows the release info; with -t as text. */
    public static void main(String[] args)
    throws Exception
    {
        // Only the first argument is checked. With no arguments, or anything other than "-t", the
        // info view is shown instead of the text.
        if((args.length != 0) && (args[0].equals("-t")))
        {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        }
        else
        {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    } // main

} // class AppReleaseInfo
