/*
 * Rebuilds a SignedDocumentList from XML by keeping only its SignedDocument children, each
 * appended in document order to the parent's unknown-object list.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * A thread safe Unmarshaller for {@link SignedDocumentList} objects.
 */
public class SignedDocumentListUnmarshaller extends AbstractWSTrustObjectUnmarshaller {
			

	
protected void processChildElement(XMLObject parentSAMLObject, XMLObject childSAMLObject) throws UnmarshallingException {

	SignedDocumentList sdl = (SignedDocumentList)parentSAMLObject;
	
			
	// A child of any other type falls through this check and is stored nowhere, without an error.
	if (childSAMLObject instanceof SignedDocument) {
	
		SignedDocument sd = (SignedDocument)childSAMLObject;
		sdl.getUnknownXMLObjects().add(sd);

	
	}
}
}
