/*
 * Reads a PolicySetId element's attributes into the object: id and returnHistory go to their own
 * fields and all others into the unknown-attribute map. Child elements are ignored, since
 * processChildElement is empty.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class PolicySetIdUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    /**
     * {@inheritDoc}
     */
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
    	
        PolicySetId cType = (PolicySetId) xmlObject;
        
        // Names are matched by local name only, so an id attribute in any namespace sets the id
        // field.
        if (attribute.getLocalName().equals("id")) {
            try {
                cType.setId(attribute.getValue());
            } catch (NullPointerException e) {
                // A null pointer raised while setting the id is rethrown as
                // UnmarshallingException, so the caller sees a parse failure.
                throw new UnmarshallingException(e);
            }
        }
        
        if (attribute.getLocalName().equals("returnHistory")) {
            try {
                // Trimmed "1" or "true" in any letter case gives true; empty or other text gives
                // false.
                cType.setReturnHistory(Boolean.valueOf(attribute.getValue() != null && ("1".equals(attribute.getValue().trim()) || Boolean.parseBoolean(attribute.getValue().trim()))));
            } catch (NullPointerException e) {
                throw new UnmarshallingException(e);
            }
        }
        
        // Attributes other than id and returnHistory are copied into the
        // unknown-attribute map.
        if (!attribute.getLocalName().equals("id") && !attribute.getLocalName().equals("returnHistory")) {
            // Kept under its full QName, so PolicySetIdMarshaller writes it back when the object
            // is marshalled again.
            XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
    
    }
}
