/*
 * Supplies fixed release metadata, with each getter returning one private static field that is set
 * once when the class loads and is never reassigned, so all instances report the same values. The
 * main method passes this class to a viewer and lets its first argument choose between a text
 * display and an info display.
 */
package ralnotia;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Stored as epoch milliseconds, and every call returns this one shared Date object.
   */
  private static Date buildDate = new Date(1469425780996L);
  public Date getBuildDate() {
    return buildDate;
  }

  private static String project = "RalnoTia";
  public String getProject() {
    return project;
  }

  private static String buildTimeStamp = "20160725-0749";
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Vendor Inc.";
  public java.lang.String getCopyright() {  
    return copyright;
  }

  private static String mail = "office@vendor.example";
  public String getMail() {
    return mail;
  }

  private static String version = "TS-4.0.0-SNAPSHOT";
  public String getVersion() {
    return version;
  }

  private static String buildRevision = "4715";
  public String getBuildRevision() {
    return buildRevision;
  }

  private static String company = "Example Vendor Inc.";
  public String getCompany() {
    return company;
  }

  private static String buildHost = "jenkins 10.10.8.68";
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "866";
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.vendor.example";
  public String getHome() {
    return home;
  }

  /**
   * Show Info
   */
  public static void main(String[] args) throws Exception {
    // The length check runs first, so args[0] is never read from an empty array. Only an exact
    // first argument of -t selects showText, while no arguments or any other first argument falls
    // through to showInfo.
    if ((args.length != 0) && (args[0].equals("-t"))) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
