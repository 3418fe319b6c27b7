/*
 * Writes a ServiceOptOutList's extra attributes onto its DOM element; the inherited marshalling
 * writes its child elements from getOrderedChildren.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link ServiceOptOutList} objects.
 */
public class ServiceOptOutListMarshaller extends AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {
		ServiceOptOutList list = (ServiceOptOutList) xmlObject;
		// Copies every map entry onto the element as an attribute.
		XMLHelper.marshallAttributeMap(list.getUnknownAttributes(), domElement);
	}
}
