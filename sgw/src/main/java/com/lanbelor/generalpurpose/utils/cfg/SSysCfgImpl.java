package com.lanbelor.generalpurpose.utils.cfg;

/**<pre>
 * system wide settings (Java system properties, defaults below):
 *  susi.encoding                            default encoding of created messages      (ISO-8859-1)
 *  susi.hl7.encoding                        HL7 v2 encoding if MSH-18 is empty         (ISO-8859-1)
 *  susi.hl7.alternateEncoding               second HL7 v2 encoding tried               (none)
 *  susi.hl7.alternateCharacterSetHandling   default of MSH-20                          (none)
 *  susi.hl7.jpExtension                     true: accept messages without MLLP start   (false)
 * </pre>
 */
public class SSysCfgImpl {

	private static final SSysCfgImpl instance = new SSysCfgImpl();

	public static SSysCfgImpl instance() {
		return instance;
	}

	public String getEncoding() {
		return System.getProperty("susi.encoding", "ISO-8859-1");
	}

	public String getHL7Encoding() {
		return System.getProperty("susi.hl7.encoding", "ISO-8859-1");
	}

	public String getHL7AlternateEncoding() {
		return System.getProperty("susi.hl7.alternateEncoding");
	}

	public String getAlternateCharacterSetHandlingScheme() {
		return System.getProperty("susi.hl7.alternateCharacterSetHandling");
	}

	public boolean isJPExtensionEnabled() {
		return Boolean.getBoolean("susi.hl7.jpExtension");
	}
}
