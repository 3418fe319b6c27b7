/*
 * Writes a ServiceRestriction's unqualified id attribute when it is set, then writes each extra
 * attribute from its map onto the DOM element.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.Map;

import javax.xml.namespace.QName;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link ServiceRestriction} objects.
 */
public class ServiceRestrictionMarshaller extends AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {

		ServiceRestriction attribute = (ServiceRestriction) xmlObject;
		// A null id produces no id attribute.
		if (attribute.getId() != null) {
			domElement.setAttributeNS(null, ServiceRestriction.ID_ATTRIB_NAME, attribute.getId());
		}

		for (Map.Entry<QName, String> entry : attribute.getUnknownAttributes().entrySet()) {
			Attr attr = XMLHelper.constructAttribute(domElement.getOwnerDocument(), entry.getKey());
			attr.setValue(entry.getValue());
			// The node has to be attached first, since getOwnerElement returns null for a detached
			// attribute.
			domElement.setAttributeNodeNS(attr);
			// An attribute whose name is registered as an ID globally, or flagged as one in this
			// map, is declared a DOM ID, so ID lookups in the document reach this element.
			if (Configuration.isIDAttribute(entry.getKey())
					|| attribute.getUnknownAttributes().isIDAttribute(entry.getKey())) {
				attr.getOwnerElement().setIdAttributeNode(attr, true);
			}
		}
	}
}
