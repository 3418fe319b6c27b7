/*
 * Marshals a ConsentQuery by copying its extension attributes onto the DOM element. Child elements
 * are written by the inherited marshaller, which reads getOrderedChildren.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class ConsentQueryMarshaller extends AbstractWSTrustObjectMarshaller {

	@Override
	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {
		// The cast requires ConsentQueryImpl; any other ConsentQuery implementation fails here
		// with a ClassCastException.
		ConsentQueryImpl cqImpl = (ConsentQueryImpl) xmlObject;
		
		XMLHelper.marshallAttributeMap(cqImpl.getUnknownAttributes(), domElement);          
		
	}

	protected void marshallElementContent(SAMLObject samlObject,
			Element domElement) {
		System.out.println("I am here" + samlObject.getClass().getName());
	}

}
