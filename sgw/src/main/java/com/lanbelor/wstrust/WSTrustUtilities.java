package com.lanbelor.wstrust;

import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * Helpers shared by the WS-Trust message classes.
 */
public class WSTrustUtilities {

    /**
     * Marshals the object with the marshaller registered for it into a DOM element.
     */
    public static Element toElement(XMLObject obj) throws GeneralWSTrustException {
        Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(obj);
        if (marshaller == null) {
            throw new GeneralWSTrustException("No marshaller registered for " + obj.getElementQName());
        }
        try {
            return marshaller.marshall(obj);
        } catch (MarshallingException e) {
            throw new GeneralWSTrustException("Unable to marshall " + obj.getElementQName(), e);
        }
    }
}
