/*
 * Marshaller for IndividualResponsePolicy. Both hooks write no attributes or content. The cast in
 * marshallElementContent throws ClassCastException for any object that is not an
 * IndividualResponsePolicy.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link IndividualResponsePolicy} objects.
 */
public class IndividualResponsePolicyMarshaller extends
		AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {

	}

	protected void marshallElementContent(XMLObject samlElement,
			Element domElement) {

		IndividualResponsePolicy irp = (IndividualResponsePolicy) samlElement;

	}

}
