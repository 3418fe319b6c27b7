/*
 * Rebuilds a ServiceRestrictionList from DOM: every attribute goes into the unknown attribute map,
 * and each already unmarshalled child is either kept or dropped.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link ServiceRestrictionList} objects. Only ServiceRestriction children are kept.
 */
public class ServiceRestrictionListUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		// No attribute name is special here, so each one ends up in the map.
		XMLHelper.unmarshallToAttributeMap(((ServiceRestrictionList) xmlObject).getUnknownAttributes(), attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		// Children of any other type are dropped and will not be written out again.
		if (childXMLObject instanceof ServiceRestriction) {
			((ServiceRestrictionList) parentXMLObject).getUnknownXMLObjects().add(childXMLObject);
		}
	}
}
