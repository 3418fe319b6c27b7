/*
 * Reads a ServiceDeletion from XML: an attribute named id fills the id field, every other
 * attribute is kept in the unknown attribute map, and child elements are not kept.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link ServiceDeletion} objects.
 */
public class ServiceDeletionUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		ServiceDeletion cType = (ServiceDeletion) xmlObject;

		// Only the local name is compared, so an id attribute in any namespace also sets the id.
		if (attribute.getLocalName().equals(ServiceDeletion.ID_ATTRIB_NAME)) {
			cType.setId(attribute.getValue());
		} else {
			XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
		}
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {

	}
}
