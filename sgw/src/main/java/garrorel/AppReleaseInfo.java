/*
 * Supplies fixed build and project metadata to the ReleaseInfo base through getter overrides, each
 * backed by a static field set when the class initialises. The main method opens a
 * JReleaseInfoViewer on this class to show that data.
 */
package garrorel;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * Every call returns this same mutable Date instance, so a caller that changes it changes what
   * later calls see.
   */
  private static Date buildDate = new Date(1469426379571L);
  
  @Override
  public Date getBuildDate() 
  {
    return buildDate;
  }
  
  private static String project ="GarroRel";
  
  @Override
  public String getProject()
  {
    return project;
  }
  
  private static String buildTimeStamp ="20160725-0759";
  
  @Override
  public String getBuildTimeStamp()
  {     
    return buildTimeStamp;
  }
  
  private static String copyright = "Acme Health Software.";
  
  @Override
  public String getCopyright()
  {
    return copyright;
  }
  
  private static String mail = "office@acme-health.example";
  
  @Override
  public String getMail()
  {
    return mail;
  }
  
  private static String version = "TS-4.0.0-SNAPSHOT";
  
  @Override
  public String getVersion()
  {
    return version;
  }
  
  private static String buildRevision = "4715";
  
  @Override
  public String getBuildRevision()
  {
    return buildRevision;
  }
  
  private static String company = "Acme Health Software.";
  
  @Override
  public String getCompany()
  {
    return company;
  }
  
  private static String buildHost = "jenkins 10.10.8.68";
  
  @Override
  public String getBuildHost()
  {
    return buildHost;
  }
  
  private static String buildNumber = "866";
  
  @Override
  public String getBuildNumber()
  {
    return buildNumber;
  }
  
  private static String home = "http://www.acme-health.example";
  
  @Override
  public String getHome()
  {
    return home;
  }
  
  public static void main(String[] args)
                throws Exception
  {
    // The length check comes first so that running with no arguments does not read args[0]. Only
    // "-t" as the first argument selects showText; any other argument, or none, shows showInfo.
    if ((args.length != 0) && (args[0].equals("-t"))) 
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
