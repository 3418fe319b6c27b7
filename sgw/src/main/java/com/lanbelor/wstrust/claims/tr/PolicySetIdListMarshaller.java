/*
 * Marshals a PolicySetIdList element by copying its unknown-attribute map onto the DOM element;
 * the library base class drives the call order and handles namespaces and children.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class PolicySetIdListMarshaller extends AbstractWSTrustObjectMarshaller {
	
    /**
     * {@inheritDoc}
     */
    protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
       
    	// The cast requires a PolicySetIdListImpl; any other XMLObject passed here fails with
    	// ClassCastException.
    	PolicySetIdListImpl cvi = (PolicySetIdListImpl) xmlObject;
    	
        XMLHelper.marshallAttributeMap(cvi.getUnknownAttributes(), domElement);
    }
    
    /**
     * {@inheritDoc}
     */
    protected void marshallElementContent(SAMLObject samlObject, Element domElement){
    	System.out.println("I am here"+samlObject.getClass().getName());
    }
}
