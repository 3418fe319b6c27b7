/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a static value
 * set once at class load. Its main method hands the class to JReleaseInfoViewer and shows that
 * metadata either as text or through the viewer's info display.
 */
package ssecurity;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
   /**
    * Parsed once at class load from a millisecond count held as a string; a non-numeric string
    * would make Long.parseLong throw during class initialization.
    */
   private static Date buildDate = new Date(Long.parseLong(("1528797968631")));
   /**
    * Every call returns the same shared Date instance, not a new one.
    */
   @Override
   public  Date getBuildDate() 
   {  
      return buildDate; 
   }

   private static java.lang.String mail = "office@vendor.example";	       
   @Override
   public  java.lang.String getMail() 
   {  
      return mail; 
   }

   private static java.lang.String home = "http://www.vendor.example";	       
   @Override
   public  java.lang.String getHome() 
   {  
      return home; 
   }

   private static java.lang.String buildNumber = "Y";	       
   @Override
   public  java.lang.String getBuildNumber() 
   {  
      return buildNumber; 
   }

   private static java.lang.String company = "Example Vendor";	       
   @Override
   public  java.lang.String getCompany() 
   {  
      return company; 
   }

   private static java.lang.String buildTimeStamp = "20180612-1106";	       
   @Override
   public  java.lang.String getBuildTimeStamp() 
   {  
      return buildTimeStamp; 
   }

   private static java.lang.String project = "SSecurity";	       
   @Override
   public  java.lang.String getProject() 
   {  
      return project; 
   }

   private static java.lang.String copyright = "Example Vendor";	       
   @Override
   public  java.lang.String getCopyright() 
   {  
      return copyright; 
   }

   private static java.lang.String version = "TS-INTERNAL_HEAD";	       
   @Override
   public  java.lang.String getVersion() 
   {  
      return version; 
   }

   private static java.lang.String buildHost = "buildhost.example 203.0.113.101";	       
   @Override
   public  java.lang.String getBuildHost() 
   {  
      return buildHost; 
   }

   private static java.lang.String buildRevision = "norevision";	       
   @Override
   public  java.lang.String getBuildRevision() 
   {  
      return buildRevision; 
   }
 
   /**
    * create and access via a public main
    * if -t is given as argument, the text version is output
    *
    * @param args		option must be "-t"
    * @exception		any exception from called methods
    */
   public static void main(String[] args)
   throws  Exception
   {
      // The viewer is given the class rather than an instance of it.
      JReleaseInfoViewer  view;

      // The length test runs first, so an empty argument array takes the else branch instead of
      // throwing; any other first argument, such as "-T", also selects the info view.
      if( ( args.length != 0 ) && ( args[0].equals("-t") ) )
      {
         view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      }
      else
      {
         view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showInfo();
      }
   }
}
