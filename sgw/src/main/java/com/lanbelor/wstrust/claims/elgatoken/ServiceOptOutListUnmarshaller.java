/*
 * Reads a ServiceOptOutList element back: its attributes go into the unknown attribute map, and
 * each child arrives already unmarshalled and is kept or dropped.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link ServiceOptOutList} objects. Only ServiceOptOut children are kept.
 */
public class ServiceOptOutListUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		// No attribute is treated specially; each one, whatever its name, lands in the map.
		XMLHelper.unmarshallToAttributeMap(((ServiceOptOutList) xmlObject).getUnknownAttributes(), attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		// Any other child is discarded, so it is lost if the object is marshalled again.
		if (childXMLObject instanceof ServiceOptOut) {
			((ServiceOptOutList) parentXMLObject).getUnknownXMLObjects().add(childXMLObject);
		}
	}
}
