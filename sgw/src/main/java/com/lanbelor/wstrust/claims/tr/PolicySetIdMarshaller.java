/*
 * Writes the attributes of a PolicySetId element: id only when it is set, returnHistory on every
 * call, then each entry of the unknown-attribute map.
 */
package com.lanbelor.wstrust.claims.tr;

import java.util.Map;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObjectMarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class PolicySetIdMarshaller extends AbstractSAMLObjectMarshaller{
	
	/**
	 * {@inheritDoc}
	 */
	protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {

		PolicySetId attribute = (PolicySetId) xmlObject;
		
		if (attribute.getId() != null) {
			domElement.setAttributeNS(null, "id", attribute.getId());
		}
		
		// A false flag is still written, as "false", so returnHistory appears on every marshalled
		// element.
		domElement.setAttributeNS(null, "returnHistory", new Boolean(attribute.isReturnHistory()).toString());
		
		// unknown attributes
		Attr attr;
		for (Map.Entry<QName, String> entry : attribute.getUnknownAttributes().entrySet()) {
			attr = XMLHelper.constructAttribute(domElement.getOwnerDocument(), entry.getKey());
			attr.setValue(entry.getValue());
			domElement.setAttributeNodeNS(attr);

			// Marking the attribute as a DOM ID, when the global configuration or the map itself
			// registers its name as one, lets getElementById find this element.
			if (Configuration.isIDAttribute(entry.getKey()) || attribute.getUnknownAttributes().isIDAttribute(entry.getKey())) {
	        		attr.getOwnerElement().setIdAttributeNode(attr, true);
	        	}
		}
		
	}
}
