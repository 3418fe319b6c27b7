/*
 * Supplies fixed release details for the project by overriding each ReleaseInfo getter to return a
 * private static constant, so every instance reports the same values. The main method passes this
 * class to a JReleaseInfoViewer and uses the command line to choose between its text view and its
 * default view.
 */
package pellevo;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * AppReleaseInfo displays the release information for PelleVo
 */
public class AppReleaseInfo extends ReleaseInfo
{
    /**
     * Build time in milliseconds since the Unix epoch, the unit that java.util.Date's long
     * constructor expects.
     */
    private static Date   buildDate = new Date(1469426354305L);
    @Override
    public Date  getBuildDate()       { return AppReleaseInfo.buildDate;      }

    private static String   project = "PelleVo";
    @Override
    public String  getProject()       { return AppReleaseInfo.project;  }

    /**
     * Kept separately from buildDate, and nothing here derives one from the other, so both must be
     * changed together to stay consistent.
     */
    private static String  buildTimeStamp = "20160725-0759";
    @Override
    public String getBuildTimeStamp()            { return AppReleaseInfo.buildTimeStamp; }

    private static String  copyright = "Example Vendor Ltd.";
    @Override
    public String getCopyright()              { return AppReleaseInfo.copyright;      }

    private static String  mail = "office@vendor.example";
    @Override
    public String getMail()                   { return AppReleaseInfo.mail;             }

    private static String version = "TS-4.0.0-SNAPSHOT";
    @Override
    public String getVersion()               {return AppReleaseInfo.version;          }

    private static String buildRevision = "4715";
    @Override
    public String getBuildRevision()           { return AppReleaseInfo.buildRevision;     }

    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany()                 {  return AppReleaseInfo.company;           }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost()                 { return AppReleaseInfo.buildHost;            }

    private static String  buildNumber = "866";
    @Override
    public String getBuildNumber()             { return AppReleaseInfo.buildNumber;       }

    private static String  home = "http://www.vendor.example";
    @Override
    public String getHome() { return AppReleaseInfo.home; }

    public static void main(String[] args) throws Exception
    {
        // The length test runs first, so args[0] is read only when an argument exists. Any other
        // first argument, including "-T" because equals is case-sensitive, goes to showInfo.
        if (args.length != 0 && args[0].equals("-t"))
        {
            // The viewer receives the class object rather than an instance.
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
