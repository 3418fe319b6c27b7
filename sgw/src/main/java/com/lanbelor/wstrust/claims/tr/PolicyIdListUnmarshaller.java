package com.lanbelor.wstrust.claims.tr;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * Thread-safe unmarshaller for {@link PolicyIdList} objects.
 */
public class PolicyIdListUnmarshaller extends AbstractWSTrustObjectUnmarshaller {

    /**
     * Constructor.
     */
    public PolicyIdListUnmarshaller() {
        super();
    }

    /** {@inheritDoc} */
    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
        PolicyIdList sType = (PolicyIdList) parentXMLObject;

        // Only PolicyId children are kept. Any other child element is dropped without error.
        if (childXMLObject instanceof PolicyId) {
            PolicyId s = (PolicyId) childXMLObject;
            // Appending to the live list makes the child part of getOrderedChildren.
            sType.getUnknownXMLObjects().add(s);
        }
    }
}
