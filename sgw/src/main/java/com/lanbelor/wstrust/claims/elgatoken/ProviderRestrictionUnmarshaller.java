/*
 * Reads a ProviderRestriction from XML: ProviderID and Days fill their fields, every other
 * attribute goes to the unknown attribute map, and child elements are not kept.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link ProviderRestriction} objects.
 */
public class ProviderRestrictionUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		ProviderRestriction cType = (ProviderRestriction) xmlObject;

		// Attributes are matched on local name alone, so a namespaced attribute named ProviderID
		// or Days is read as if it were unqualified.
		if (attribute.getLocalName().equals(ProviderRestriction.PROVIDERID_ATTRIB_NAME)) {
			cType.setProviderID(attribute.getValue());
		} else if (attribute.getLocalName().equals(ProviderRestriction.DAYS_ATTRIB_NAME)) {
			try {
				// "30" parses to 30; text such as "abc" or an empty value fails the parse and
				// aborts unmarshalling.
				cType.setDays(Integer.valueOf(attribute.getValue()));
			} catch (NumberFormatException e) {
				throw new UnmarshallingException(e);
			}
		} else {
			XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
		}
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {

	}
}
