/*
 * Rebuilds a DocumentDeletionList from XML by appending each unmarshalled DocumentDeletion child
 * to the list's element collection.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

 public class DocumentDeletionListUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		DocumentDeletionList sType = (DocumentDeletionList) parentXMLObject;

		// Children of any other type are dropped without error, so they do not reappear when the
		// list is marshalled again.
		if (childXMLObject instanceof DocumentDeletion) {
			DocumentDeletion s = (DocumentDeletion) childXMLObject;
			sType.getUnknownXMLObjects().add(s);
		}
	}
}
