package com.lanbelor.wstrust.claims;

import com.lanbelor.wstrust.claims.elgatoken.StateID;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSString;

/**
 * Text-only element ts:ClaimValue: the value of a {@link ClaimType}.
 */
public interface ClaimValue extends XSString, WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ClaimValue";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME =
		new QName(StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI(), DEFAULT_ELEMENT_LOCAL_NAME, "ts");
}
