package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

/**
 * Container for ServiceRestriction entries, which are held as unknown child elements. Any attributes on the
 * element are kept in the unknown attribute map.
 */
public interface ServiceRestrictionList extends AttributeExtensibleXMLObject,
		ElementExtensibleXMLObject, WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ServiceRestrictionList";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(
			StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI(), DEFAULT_ELEMENT_LOCAL_NAME, "ts");
}
