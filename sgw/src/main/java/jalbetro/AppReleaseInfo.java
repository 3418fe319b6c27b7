/*
 * Supplies fixed build and release metadata through the ReleaseInfo getters, each returning a
 * private static constant, and provides a command-line entry point that displays this information.
 */
package jalbetro;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {

   /**
    * Holds the build time as milliseconds since the epoch, as the Date(long) constructor expects.
    */
   private static java.util.Date buildDate = new java.util.Date(1469426436917L);

   @Override public java.util.Date getBuildDate() { return buildDate; }

   private static String project = "JalbeTro";

   @Override public String getProject() { return project; }

   private static String buildTimeStamp = "20160725-0800";

   @Override public String getBuildTimeStamp() { return buildTimeStamp; }

   private static String copyright = "Example Vendor GmbH.";

   @Override public String getCopyright() { return copyright; }

   private static String mail = "office@vendor.example";

   @Override public String getMail() { return mail; }

   private static String version = "TS-4.0.0-SNAPSHOT";

   @Override public String getVersion() { return version; }

   private static String buildRevision = "4715";

   @Override public String getBuildRevision() { return buildRevision; }

   private static String company = "Example Vendor GmbH.";

   @Override public String getCompany() { return company; }

   private static String buildHost = "jenkins 203.0.113.68";

   @Override public String getBuildHost() { return buildHost; }

   private static String buildNumber = "866";

   @Override public String getBuildNumber() { return buildNumber; }

   private static String home = "http://www.vendor.example";

   @Override public String getHome() { return home; }

   /**
    * Passing '-t' as the first argument shows the information as text through showText. No
    * arguments, or any other first argument, show it through showInfo instead.
    */
   public static void main(String[] args) throws Exception { if ((args.length != 0) && args[0].equals("-t")) { JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); view.showText(); } else { JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); view.showInfo(); } }

}
