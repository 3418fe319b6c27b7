/*
 * Writes a PolicyId's attributes onto its DOM element. The id is written only when it is not null,
 * and returnHistory is always written as "true" or "false". Each entry in the unknown-attribute
 * map is then added, and entries typed as IDs are registered as DOM ID attributes.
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

/**
 * A thread-safe Marshaller for {@link PolicyId} objects.
 */
public class PolicyIdMarshaller extends AbstractSAMLObjectMarshaller
{
    /**
     * {@inheritDoc}
     */
    protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException
    {
        PolicyId attribute = (PolicyId) xmlObject;
        // A null id omits the attribute entirely instead of writing an empty value.
        if(attribute.getId() != null)
            domElement.setAttributeNS(null, "id", attribute.getId());   
        // The flag is written even when false, so a default object still emits
        // returnHistory="false".
        domElement.setAttributeNS(null, "returnHistory", (new Boolean(attribute.isReturnHistory())).toString());   
        
        // Handle "Unknown" Attributes
        for (Map.Entry<QName, String> entry : attribute.getUnknownAttributes().entrySet()) {
            Attr attr = XMLHelper.constructAttribute(domElement.getOwnerDocument(), entry.getKey());
            attr.setValue(entry.getValue());
            // The attribute must be attached before the ID step, because getOwnerElement is null
            // until then and setIdAttributeNode would fail.
            domElement.setAttributeNodeNS(attr);
            
            // Handle setting of any attributes defined as an ID type.
            if (Configuration.isIDAttribute(entry.getKey())
                    || attribute.getUnknownAttributes().isIDAttribute(entry.getKey()))
                attr.getOwnerElement().setIdAttributeNode(attr, true);
        }
    }
}
