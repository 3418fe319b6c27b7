package com.lanbelor.wstrust.claims.tr;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * Base unmarshaller for {@link PolicyId} objects.
 */
public class PolicyIdUnmarshaller extends AbstractWSTrustObjectUnmarshaller {
    
    /**
     * {@inheritDoc}
     */
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException 
    {
        // The cast requires a PolicyId, and any other object throws ClassCastException.
        PolicyId cType = (PolicyId) xmlObject;
        
        // Matching is on local name only, so an id attribute in any namespace sets the field.
        if(attribute.getLocalName().equals("id"))
        {
            try
            {
                cType.setId(attribute.getValue());
            }
            catch(NullPointerException n)
            {
                // Wraps the exception so parsing fails with the library's checked error type.
                throw new UnmarshallingException(n);
            }    
        }
        
        if(attribute.getLocalName().equals("returnHistory"))
        {
            try
            {
                // Trimmed "1" or "true" in any letter case gives true; every other value,
                // including empty, gives false.
                cType.setReturnHistory(Boolean.valueOf(attribute.getValue() != null && ("1".equals(attribute.getValue().trim()) || Boolean.parseBoolean(attribute.getValue().trim()))));
            }
            catch(NullPointerException n)
            {
                throw new UnmarshallingException(n);
            } 
        }
        
        // Every attribute other than id and returnHistory is copied into the unknown
        // attribute map.
        if(!attribute.getLocalName().equals("id") && !attribute.getLocalName().equals("returnHistory"))
        {
            XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(), attribute);
        }

    }
    
    /**
     * {@inheritDoc}
     */
    protected void processChildElement(XMLObject parentSAMLObject, XMLObject childSAMLObject) throws UnmarshallingException
    {
        // child elements are ignored
    }
}
