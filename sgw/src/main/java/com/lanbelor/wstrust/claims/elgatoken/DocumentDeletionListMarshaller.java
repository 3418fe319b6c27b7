/*
 * Writes a DocumentDeletionList's open attributes onto its DOM element. The base marshaller emits
 * the child elements from getOrderedChildren.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

 public class DocumentDeletionListMarshaller extends
		AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {
		// The cast requires the concrete DocumentDeletionListImpl; any other DocumentDeletionList
		// implementation throws ClassCastException.
		DocumentDeletionListImpl cvi = (DocumentDeletionListImpl) xmlObject;
		XMLHelper.marshallAttributeMap(cvi.getUnknownAttributes(), domElement);
	}

	protected void marshallElementContent(SAMLObject samlObject,
			Element domElement) {
		// Only prints the object's class name to standard output and leaves the DOM element
		// unchanged.
		System.out.println("I am here" + samlObject.getClass().getName());
	}
}
