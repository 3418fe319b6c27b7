/*
 * Writes a DocumentDeletion's attributes to its DOM element. The id is written first, then each
 * entry of the unknown-attribute map, and ID-typed entries are marked so that DOM lookups by ID
 * find them.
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

 public class DocumentDeletionMarshaller extends AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {

		DocumentDeletion attribute = (DocumentDeletion) xmlObject;
		// Write out the ID if it is present.
		if (attribute.getId() != null) {
			// A null namespace gives an unqualified id; an unknown-attribute entry with no
			// namespace and local name id, written after it, would replace this value.
			domElement.setAttributeNS(null, "id", attribute.getId());
		}

		for (Map.Entry<QName, String> entry : attribute.getUnknownAttributes()
				.entrySet()) {
			Attr attr = XMLHelper.constructAttribute(domElement.getOwnerDocument(),
                    entry.getKey());
			attr.setValue(entry.getValue());
			domElement.setAttributeNodeNS(attr);
			if (Configuration.isIDAttribute(entry.getKey())
					|| attribute.getUnknownAttributes()
							.isIDAttribute(entry.getKey())) {
				// setIdAttributeNode needs the attribute already attached to the element, because
				// getOwnerElement returns null until setAttributeNodeNS has run.
				attr.getOwnerElement().setIdAttributeNode(attr, true);
			}
		}

	}
}
