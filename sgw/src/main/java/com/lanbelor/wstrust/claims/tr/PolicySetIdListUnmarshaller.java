package com.lanbelor.wstrust.claims.tr;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

public class PolicySetIdListUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    /**
     * {@inheritDoc}
     * 
     */
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
    	PolicySetIdList sType = (PolicySetIdList) parentXMLObject;
    	 
        // Only PolicySetId children are kept, in document order; any other child
        // element is dropped without error.
        if (childXMLObject instanceof PolicySetId){
            PolicySetId s = (PolicySetId) childXMLObject;
            sType.getUnknownXMLObjects().add(s);
        }
    }
}
