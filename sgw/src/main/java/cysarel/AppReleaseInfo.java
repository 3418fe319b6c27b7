/*
 * Supplies fixed release and build metadata by overriding the ReleaseInfo getters, each returning
 * a private static constant set when the class loads. The main entry point passes this class to a
 * JReleaseInfoViewer and chooses text output or the info view from its arguments.
 */
package cysarel;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo
{
	@Override
  public java.util.Date getBuildDate()
	{
		return buildDate;
	}
  /**
   * Built once from a millisecond count since the epoch, so every call to getBuildDate returns
   * this same instance.
   */
  private static java.util.Date buildDate = new java.util.Date(1469426238393L);

	@Override
  public String getProject()
	{
		return project;
	}
  private static String project = "CysaRel";

	@Override
  public String getBuildTimeStamp()
	{
		return buildTimeStamp;
	}
  private static String buildTimeStamp = "20160725-0757";

	@Override
  public String getCopyright()
	{
		return copyright;
	}
  private static String copyright = "Example Vendor Ltd.";

	@Override
  public String getMail()
	{
		return mail;
	}
  private static String mail = "office@vendor.example";

	@Override
  public String getVersion()
	{
		return version;
	}
  private static String version = "TS-4.0.0-SNAPSHOT";

	@Override
  public String getBuildRevision()
	{
		return buildRevision;
	}
  private static String buildRevision = "4715";

	@Override
  public String getCompany()
	{
		return company;
	}
  private static String company = "Example Vendor Ltd.";

	@Override
  public String getBuildHost()
	{
		return buildHost;
	}
  private static String buildHost = "jenkins 10.10.8.68";

	@Override
  public String getBuildNumber()
	{
		return buildNumber;
	}
  private static String buildNumber = "866";

	@Override
  public String getHome()
	{
		return home;
	}
  private static String home = "http://www.vendor.example";



  public static void main( String[] args) throws Exception
  {
    // Only an exact "-t" as first argument selects text output. The length check comes first, so
    // an empty argument array never reads args[0].
    if (args.length != 0 && args[0].equals("-t"))
    {
      JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else
    {
      // Built the same way as in the text branch; only the show method called differs.
      JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
