/*
 * Supplies fixed release and build metadata to the ReleaseInfo base type, each getter override
 * returning a static value set when the class loads. The main method hands this class to a
 * JReleaseInfoViewer, which reads the values back through these getters.
 */
package draratix;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * The date is built once from a fixed millisecond count, and every call returns that same
     * mutable Date object, so callers must not modify it.
     */
    private static Date buildDate = new Date(1469426366569L);

    @Override
    public Date getBuildDate() 
	{
		return buildDate;
	}

	private static String project = "SusiHL7Client";

    @Override
    public String getProject() 
	{
		return project;
	}

	private static String buildTimeStamp = "20160725-0759";

    @Override
    public String getBuildTimeStamp() 
	{
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor";

    @Override
    public String getCopyright() 
	{
		return copyright;
	}

	private static String mail = "office@vendor.example";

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

	private static String company = "Example Vendor";

    @Override
    public String getCompany() 
	{
		return company;
	}

	private static String buildHost = "jenkins 203.0.113.68";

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

	private static String home = "http://www.vendor.example";

    @Override
    public String getHome() 
	{
		return home;
	}

	public static void main(String[] args) throws Exception 
	{
		// The length check comes first, so an empty argument list never reads args[0]; only a
		// first argument of exactly "-t" selects showText, and anything else selects showInfo.
		if((args.length != 0)&&(args[0].equals("-t")))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
