/*
 * Writes a GeneratedPolicies element's attributes from its attribute map. marshallElementContent
 * prints the runtime class name to standard output and writes no content.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link GeneratedPolicies} objects.
 */
public class GeneratedPoliciesMarshaller extends
		AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {
		// The cast is to GeneratedPoliciesImpl, so another implementation of the interface throws
		// ClassCastException.
		GeneratedPoliciesImpl impl = (GeneratedPoliciesImpl) xmlObject;
        XMLHelper.marshallAttributeMap(impl.getUnknownAttributes(), domElement);

	}

	protected void marshallElementContent(SAMLObject samlElement,
			Element domElement) {

		System.out.println("I am here" + samlElement.getClass().getName());

	}

	

}
