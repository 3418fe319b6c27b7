/*
 * Supplies fixed build and vendor details through the ReleaseInfo getters, each backed by a
 * private static field. The main method shows these details through JReleaseInfoViewer: as text
 * when the first argument is "-t", and through showInfo for every other case.
 */
package veldavio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/** information about this current build. Used for Version information.*/
public class AppReleaseInfo extends ReleaseInfo
{
  /**
   * The build date is held as epoch milliseconds. It is not derived from buildTimeStamp, so the
   * two values must be changed together.
   */
  private static Date buildDate = new Date(1469426273362L);
  @Override
  public Date getBuildDate(){return buildDate;}
  
  private static String project = "VeldaVio";
  @Override
  public String getProject(){return project;}
  
  private static String buildTimeStamp = "20160725-0757";
  @Override
  public String getBuildTimeStamp(){return buildTimeStamp;}
  
  private static String copyright = "Example Vendor Inc.";
  @Override
  public String getCopyright(){return copyright;}
  
  private static String mail = "office@vendor.example";
  @Override
  public String getMail(){return mail;}
  
  private static String version = "TS-4.0.0-SNAPSHOT";
  @Override
  public String getVersion(){return version;}
  
  private static String buildRevision = "4715";
  @Override
  public String getBuildRevision(){return buildRevision;}
  
  private static String company = "Example Vendor Inc.";
  @Override
  public String getCompany(){return company;}
  
  private static String buildHost = "jenkins 10.10.8.68";
  @Override
  public String getBuildHost(){return buildHost;}
  
  private static String buildNumber = "866";
  @Override
  public String getBuildNumber(){return buildNumber;}
  
  private static String home = "http://www.vendor.example";
  @Override
  public String getHome(){return home;}
  
  public static void main( String[] args ) throws Exception
  {
    // The length test comes first, so running with no arguments picks showInfo instead of failing
    // on args[0].
    if( args.length!=0 && args[0].equals("-t") )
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
