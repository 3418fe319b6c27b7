/*
 * Fills a DocumentDeletion from the attributes of its XML element. The id goes to setId and every
 * other attribute to the unknown-attribute map, so it survives re-marshalling. Child elements are
 * ignored.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

 public class DocumentDeletionUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		DocumentDeletion cType = (DocumentDeletion) xmlObject;

		// Any attribute with local name id matches, whatever its namespace. Other attributes
		// go to the unknown attribute map.
		if (attribute.getLocalName().equals(DocumentDeletion.ID_ATTRIB_NAME)) {
			try {
				// A NullPointerException while setting the id is rethrown as
				// UnmarshallingException, so callers see an ordinary unmarshalling failure.
				cType.setId(attribute.getValue());
			} catch (NullPointerException e) {
				throw new UnmarshallingException(e);
			}

		} else {
			XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
					attribute);
		}

	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {

	}
}
