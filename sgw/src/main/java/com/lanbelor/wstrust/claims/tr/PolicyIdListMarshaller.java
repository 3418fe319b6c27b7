/*
 * Marshals a PolicyIdList to DOM by copying its unknown-attribute map onto the element. Child
 * elements are written by the base marshaller from the object's ordered children, which include
 * the PolicyId entries the unmarshaller stored.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link PolicyIdList} objects.
 */
public class PolicyIdListMarshaller extends AbstractWSTrustObjectMarshaller {

    /**
     * Constructor.
     */
    public PolicyIdListMarshaller() {
        super();
    }

    /** {@inheritDoc} */
    protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
        // The cast requires a PolicyIdListImpl; any other XMLObject type throws
        // ClassCastException.
        PolicyIdListImpl cvi = (PolicyIdListImpl) xmlObject;

        // Marshall unknown attributes
        XMLHelper.marshallAttributeMap(cvi.getUnknownAttributes(), domElement);
    }

    /** {@inheritDoc} */
    protected void marshallElementContent(SAMLObject samlObject, Element domElement) {
        System.out.println("I am here" +samlObject.getClass().getName());
    }

}
