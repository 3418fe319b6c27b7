/*
 * Rebuilds an ActAs from XML: a SecurityTokenReference child becomes its reference, and any other
 * child element is not kept; when several references appear, the last one read replaces the
 * earlier ones.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.ws.wssecurity.SecurityTokenReference;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * A thread safe Unmarshaller for {@link ActAs} objects.
 */
public class ActAsUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)
			throws UnmarshallingException {
		if (childXMLObject instanceof SecurityTokenReference) {
			((ActAs) parentXMLObject).setSecurityTokenReference((SecurityTokenReference) childXMLObject);
		}
	}
}
