package com.lanbelor.wstrust.claims;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wssecurity.SecurityTokenReference;
import org.opensaml.ws.wstrust.WSTrustObject;

/**
 * WS-Trust 1.4 wst14:ActAs: names, through a wsse:SecurityTokenReference, the token on whose behalf
 * the requested token is issued.
 */
public interface ActAs extends WSTrustObject, SAMLObject {

	/** WS-Trust 1.4 namespace. */
	public final static String WST14_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200802";

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ActAs";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(WST14_NS, DEFAULT_ELEMENT_LOCAL_NAME, "wst14");

	public void setSecurityTokenReference(SecurityTokenReference str);

	public SecurityTokenReference getSecurityTokenReference();
}
