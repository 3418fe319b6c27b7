/*
 * Reports fixed build metadata for the STSClient project by returning, from each ReleaseInfo
 * getter override, a matching static field. The main method hands this class to
 * JReleaseInfoViewer, which displays the metadata with showInfo by default or with showText when
 * the first argument is exactly "-t".
 */
package stsclient;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * The long argument is milliseconds since the epoch; like every field here, it is static, so
    * all instances report the same values.
    */
   private static Date buildDate = new Date (1469426262115l);
   @Override
   public Date getBuildDate() {return buildDate;}

   private static String project = "STSClient";
   @Override
   public String getProject() {return project;}

   private static String buildTimeStamp = "20160725-0757";
   @Override
   public String getBuildTimeStamp() {return buildTimeStamp;}

   private static String copyright = "Example Vendor Ltd.";
   @Override
   public String getCopyright() {return copyright;}

   private static String mail = "office@vendor.example";
   @Override
   public String getMail() {return mail;}

   private static String version = "TS-4.0.0-SNAPSHOT";
   @Override
   public String getVersion() {return version;}

   private static String buildRevision = "4715";
   @Override
   public String getBuildRevision() {return buildRevision;}

   private static String company = "Example Vendor Ltd.";
   @Override
   public String getCompany() {return company;}

   private static String buildHost = "buildhost.example 10.10.8.68";
   @Override
   public String getBuildHost() {return buildHost;}

   private static String buildNumber = "866";
   @Override
   public String getBuildNumber() {return buildNumber;}

   private static String home = "http://www.vendor.example";
   @Override
   public String getHome() {return home;}

   public static void main (String[]args)throws Exception
   {
      // The length test runs first so that no arguments skips args[0]; equals is case-sensitive,
      // so "-T" or any other argument takes the showInfo branch.
      if (args.length == 0 || !args[0].equals ("-t"))
      {
         final JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
         view.showInfo ();
      }
      else
      {
         final JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
         view.showText ();
      }
   }
}
