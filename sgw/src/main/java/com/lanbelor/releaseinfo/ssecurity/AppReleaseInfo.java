/*
 * Gives fixed build details for the SSecurity project through getters, each returning its own
 * static field. The main method passes this class to JReleaseInfoViewer, which shows the details
 * as text or in a viewer.
 */
package com.lanbelor.releaseinfo.ssecurity;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * <B>Release Management</B><BR>
 */

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * The date is held as epoch milliseconds. The getter returns this shared static instance itself,
   * not a copy.
   */
  private static java.util.Date buildDate = new java.util.Date(1572431998299L);
  public java.util.Date getBuildDate() {
    return buildDate;
  }

  private static String project = "SSecurity";
  public String getProject() {
    return project;
  }

  /**
   * This text form of the build time is kept apart from buildDate; neither value is worked out
   * from the other here.
   */
  private static String buildTimeStamp = "2019-10-30T10:36:03Z";
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Example Corp.";
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@examplecorp.example";
  public String getMail() {
    return mail;
  }

  private static String version = "5.4.0-SNAPSHOT";
  public String getVersion() {
    return version;
  }

  private static String company = "Example Corp.";
  public String getCompany() {
    return company;
  }

  private static String buildHost = "jenkins-slave 10.10.8.71";
  public String getBuildHost() {
    return buildHost;
  }

  private static String buildNumber = "1524";
  public String getBuildNumber() {
    return buildNumber;
  }

  private static String home = "http://www.examplecorp.example";
  public String getHome() {
    return home;
  }

  /** Main method; "-t" prints the info as text, otherwise the viewer is shown. */
  public static void main(String[] args) throws Exception {
    // Only an exact first argument "-t" selects text output; no arguments, or any other first
    // argument, shows the viewer. Any argument after the first is ignored. The length check comes
    // first so that an empty array never reaches args[0].
    if (args.length != 0 && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
