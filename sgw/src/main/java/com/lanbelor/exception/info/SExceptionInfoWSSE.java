package com.lanbelor.exception.info;

import javax.xml.namespace.QName;

import com.lanbelor.translog.log.obj.STLLevel;

/**<pre>
 * exception infos of the WS-Security / SAML assertion handling.
 * The WSSE_ infos are the faults of the WS-Security specification returned to the client
 * ({@link #faultCode()}: the wsse fault code, a subcode of the SOAP 1.2 fault / the SOAP 1.1 faultcode).
 * </pre>
 */
public class SExceptionInfoWSSE extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	// ### internal ###
	public static final SExceptionInfoWSSE NOSamlAssertionFound = new SExceptionInfoWSSE("no SAML assertion found", "WSSE-0001", null);
	public static final SExceptionInfoWSSE SpecificAssertionNotFound = new SExceptionInfoWSSE("the assertion of the requested type was not found", "WSSE-0002", null);
	public static final SExceptionInfoWSSE SAMLAssertionNotValid = new SExceptionInfoWSSE("the SAML assertion is not valid", "WSSE-0003", null);
	public static final SExceptionInfoWSSE UnableToReadSAMLAssertion = new SExceptionInfoWSSE("unable to read the SAML assertion", "WSSE-0004", null);
	public static final SExceptionInfoWSSE UnableToIssueSAMLAssertion = new SExceptionInfoWSSE("unable to issue the SAML assertion", "WSSE-0005", null);

	// ### returned to the client ###
	public static final SExceptionInfoWSSE WSSE_InvalidSecurity = new SExceptionInfoWSSE("An error was discovered processing the <wsse:Security> header", "WSSE-0100", "InvalidSecurity");
	public static final SExceptionInfoWSSE WSSE_InvalidSecurityToken = new SExceptionInfoWSSE("An invalid security token was provided", "WSSE-0101", "InvalidSecurityToken");
	public static final SExceptionInfoWSSE WSSE_FailedAuthentication = new SExceptionInfoWSSE("The security token could not be authenticated or authorized", "WSSE-0102", "FailedAuthentication");
	public static final SExceptionInfoWSSE WSSE_SecurityTokenUnavailable = new SExceptionInfoWSSE("Referenced security token could not be retrieved", "WSSE-0103", "SecurityTokenUnavailable");

	private final QName faultCode;

	private SExceptionInfoWSSE(String text, String code, String wsseFault) {
		super(STLLevel.ERROR, text, "WSSE", code, ClientServer.CLIENT, wsseFault == null ? ExternReturnable.NO : ExternReturnable.YES, ProtocolSpecificError.NO);
		this.faultCode = wsseFault == null ? null : new QName(WSSE_NS, wsseFault, "wsse");
	}

	/** the wsse fault code or null (internal info) */
	public QName faultCode() {
		return faultCode;
	}
}
