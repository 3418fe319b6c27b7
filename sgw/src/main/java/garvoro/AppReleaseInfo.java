package garvoro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Container class to hold all the build-time release information intended to be current for this application.
 * <p>
 * This class overrides the <code>ReleaseInfo</code> class and contain the results from the application being built
 * (i.e. the application that is released). 
 */
public class AppReleaseInfo extends ReleaseInfo
  {
  /**
   * All values live in static fields, so every instance reports the same release data. The date is
   * given in milliseconds since the epoch.
   */
  private static Date buildDate = new Date(1469426192949L);
  public Date getBuildDate() { return buildDate; }
  private static String project = "GarvoRo";
  public String getProject() { return project; }
  private static String buildTimeStamp = "20160725-0756";
  public String getBuildTimeStamp() { return buildTimeStamp; }
  private static String copyright = "Example Vendor Ltd.";
  public String getCopyright() { return copyright; }
  private static String mail = "office@vendor.example";
  public String getMail() { return mail; }
  private static String version = "TS-4.0.0-SNAPSHOT";
  public String getVersion() { return version; }
  private static String buildRevision = "4715";
  public String getBuildRevision() { return buildRevision; }
  private static String company = "Example Vendor Ltd.";
  public String getCompany() { return company; }
  private static String buildHost = "jenkins 10.10.8.68";
  public String getBuildHost() { return buildHost; }
  private static String buildNumber = "866";
  public String getBuildNumber() { return buildNumber; }

  private static String home = "http://www.vendor.example";
  public String getHome() { return home; }
  /**
   * Both branches build a viewer for this class; only the method called on it differs.
   */
  public static void main(String[] args) throws Exception 
    {
    // The length check runs first so that starting with no arguments never reads an empty array.
    // Only an exact "-t" selects showText; anything else goes to showInfo.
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
