/*
 * Rebuilds a PolicyQuery from DOM by passing each recognised child object to the matching setter.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

/**
 * Thread-safe unmarshaller for {@link PolicyQuery} objects.
 */
public class PolicyQueryUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    /**
     * Constructor.
     */
    public PolicyQueryUnmarshaller() {
        super();
    }
    
    /** {@inheritDoc} */
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
        // Attributes on PolicyQuery are not stored; only the object's class name is printed to
        // standard output.
        System.out.println(xmlObject.getClass().getName());
    }

    /** {@inheritDoc} */
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
        PolicyQuery cq = (PolicyQuery) parentXMLObject;
        
        // The three checks are independent. A repeated child of one kind replaces the earlier one,
        // because each setter removes the previous child first, so two PolicyIdList elements leave
        // only the second. Children of any other type are dropped.
        if (childXMLObject instanceof ReturnAll) {
            ReturnAll returnAll = (ReturnAll) childXMLObject;
            cq.setReturnAll(returnAll);
        }
        
        if (childXMLObject instanceof PolicySetIdList) {
            cq.setPolicySetIdList((PolicySetIdList) childXMLObject);
        }
        
        if (childXMLObject instanceof PolicyIdList) {
            cq.setPolicyIdList((PolicyIdList) childXMLObject);
        }
    }
}
