/*
 * Writes a ClaimType's Uri and DataType as unqualified attributes, leaving out an attribute whose
 * value is null; the base marshaller writes the ClaimValue child from the ordered children.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link ClaimType} objects.
 */
public class ClaimTypeMarshaller extends AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
		ClaimType claim = (ClaimType) xmlObject;
		if (claim.getUri() != null) {
			domElement.setAttributeNS(null, ClaimType.URI_ATTRIB_NAME, claim.getUri());
		}
		if (claim.getDataType() != null) {
			domElement.setAttributeNS(null, ClaimType.DATATYPE_ATTRIB_NAME, claim.getDataType());
		}
	}
}
