/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each returning a static
 * value set when the class loads. A command-line entry point passes this class to
 * JReleaseInfoViewer to show the metadata.
 */
package valronex;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  public Date getBuildDate ()
  {
    return buildDate;
  }
  /**
   * The Date is built once from a constant millisecond value, so every call returns this same
   * mutable instance.
   */
  private static Date buildDate = new Date (
    1469426455771L
  );

  public String getProject ()
  {
    return project;
  }
  private static String project = "ValroNex";

  public String getBuildTimeStamp ()
  {
    return buildTimeStamp;
  }
  private static String buildTimeStamp = "20160725-0800";

  public String getCopyright ()
  {
    return copyright;
  }
  private static String copyright = "Example Vendor GmbH.";

  public String getMail ()
  {
    return mail;
  }
  private static String mail = "office@vendor.example";

  public String getVersion ()
  {
    return version;
  }
  private static String version = "TS-4.0.0-SNAPSHOT";

  public String getBuildRevision ()
  {
    return buildRevision;
  }
  private static String buildRevision = "4715";

  public String getCompany ()
  {
    return company;
  }
  private static String company = "Example Vendor GmbH.";

  public String getBuildHost ()
  {
    return buildHost;
  }
  private static String buildHost = "jenkins 203.0.113.68";

  public String getBuildNumber ()
  {
    return buildNumber;
  }
  private static String buildNumber = "866";

  public String getHome ()
  {
    return home;
  }
  private static String home = "http://www.vendor.example";

  public static void main (String[] args) throws Exception
  {
    JReleaseInfoViewer view;
    // Only an exact first argument of "-t" selects showText; no arguments, or any other first
    // argument, select showInfo.
    if (args.length == 0 || !args[0].equals ("-t")) {
      view = new JReleaseInfoViewer (AppReleaseInfo.class);
      view.showInfo ();
    }
    else {
      view = new JReleaseInfoViewer (AppReleaseInfo.class);
      view.showText ();
    }
  }
}
