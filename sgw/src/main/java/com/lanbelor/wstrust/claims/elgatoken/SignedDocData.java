package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSString;

/**
 * Text-only element ts:SignedDocData whose content is the signed document data. Value storage and
 * marshalling come from XSString.
 */
public interface SignedDocData extends XSString, WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "SignedDocData";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME =
		new QName(StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI(), DEFAULT_ELEMENT_LOCAL_NAME, "ts");
}
