package com.lanbelor.susi.security.saml;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

/** reads a named attribute (saml:Attribute Name) out of an assertion */
public class SAMLAssertionReader {

	/** the organization id of the subject (XSPA) */
	public static final SAMLAssertionReader XSPA_ORG_ID = new SAMLAssertionReader("urn:oasis:names:tc:xspa:1.0:subject:organization-id");
	/** the home community id of the responding community of a treatment assertion */
	public static final SAMLAssertionReader BES_RSP_COMMUNITY_ID = new SAMLAssertionReader("urn:ihe:iti:xca:2010:homeCommunityId");
	/** the name of the responding community of a treatment assertion */
	public static final SAMLAssertionReader BES_RSP_COMMUNITY_NAME = new SAMLAssertionReader("urn:ihe:iti:xca:2010:homeCommunityName");

	private final String attributeName;

	public SAMLAssertionReader(String attributeName) {
		this.attributeName = attributeName;
	}

	/** the value (String); mandatory: none is an SException */
	public Object read(WrappedSAMLAssertion a, boolean mandatory) throws SException {
		return readString(attributeName, a, mandatory);
	}

	/** the first value of the attribute; mandatory: none is an SException */
	public static String readString(String attributeName, WrappedSAMLAssertion a, boolean mandatory) throws SException {
		String v = a == null ? null : a.attributeValue(attributeName);
		if ((v == null || v.length() == 0) && mandatory)
			throw new SException(SExceptionInfo.UnableToResolveValue, "no attribute '" + attributeName + "' in assertion " + a, "SAMLAssertionReader");
		return v;
	}
}
