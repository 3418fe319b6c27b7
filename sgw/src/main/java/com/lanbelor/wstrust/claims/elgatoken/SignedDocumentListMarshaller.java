/*
 * Writes a SignedDocumentList to DOM. marshallAttributes copies every entry of the object's
 * attribute map onto the element. marshallElementContent prints the runtime class name to standard
 * output and adds nothing to the element.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link SignedDocumentList} objects.
 */
public class SignedDocumentListMarshaller extends AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
		// The cast is to SignedDocumentListImpl, not the interface, so any other
		// SignedDocumentList implementation throws ClassCastException here.
		SignedDocumentListImpl elgaDocList = (SignedDocumentListImpl) xmlObject;
        XMLHelper.marshallAttributeMap(elgaDocList.getUnknownAttributes(), domElement);

	}

	protected void marshallElementContent(SAMLObject samlElement, Element domElement) {

		System.out.println("I am here" + samlElement.getClass().getName());

	}

	

}
