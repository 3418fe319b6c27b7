/*
 * Marshalling support for the token element. Its attribute step writes the object's unknown
 * attributes onto the DOM element, and its content step adds nothing to the element.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class ElgaTokenMarshaller extends AbstractWSTrustObjectMarshaller
{
    protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException
    {
        // The cast assumes the concrete ElgaTokenImpl class. Any other XMLObject here makes it
        // throw ClassCastException.
        ElgaTokenImpl trImpl = (ElgaTokenImpl)xmlObject;

        XMLHelper.marshallAttributeMap(trImpl.getUnknownAttributes(), domElement);
    }

    protected void marshallElementContent(SAMLObject samlObject, Element domElement)
    {
        // When called, this writes the runtime class name to standard output and leaves domElement
        // unchanged.
        System.out.println("I am here" + samlObject.getClass().getName());
    }
}
