/*
 * Reads a ClaimType back from XML: the Uri and DataType attributes fill the matching fields, and a
 * ClaimValue child becomes its value; other attributes and children are not kept.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link ClaimType} objects.
 */
public class ClaimTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
		ClaimType claim = (ClaimType) xmlObject;
		// Matching is on the local name only, so an attribute such as x:Uri in any namespace also
		// sets the URI.
		if (attribute.getLocalName().equals(ClaimType.URI_ATTRIB_NAME)) {
			claim.setUri(attribute.getValue());
		}
		if (attribute.getLocalName().equals(ClaimType.DATATYPE_ATTRIB_NAME)) {
			claim.setDataType(attribute.getValue());
		}
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)
			throws UnmarshallingException {
		if (childXMLObject instanceof ClaimValue) {
			((ClaimType) parentXMLObject).setClaimValue((ClaimValue) childXMLObject);
		}
	}
}
