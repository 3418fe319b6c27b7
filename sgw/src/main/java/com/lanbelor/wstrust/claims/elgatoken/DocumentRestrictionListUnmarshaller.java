/*
 * Rebuilds a DocumentRestrictionList from XML by appending each unmarshalled DocumentRestriction
 * child to the list's element collection.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

 public class DocumentRestrictionListUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		DocumentRestrictionList sType = (DocumentRestrictionList) parentXMLObject;

		// Any other child type is silently discarded and will be missing when the list is
		// marshalled again.
		if (childXMLObject instanceof DocumentRestriction) {
			DocumentRestriction s = (DocumentRestriction) childXMLObject;
			sType.getUnknownXMLObjects().add(s);
		}
	}
}
