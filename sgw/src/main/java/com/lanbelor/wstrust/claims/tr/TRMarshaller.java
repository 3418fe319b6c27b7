/*
 * Turns a TR into DOM: marshallAttributes writes its unknown-attribute map, and the inherited
 * marshaller handles its ordered child elements.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

public class TRMarshaller extends AbstractWSTrustObjectMarshaller
{
	/**
     * Constructor
     */
    public TRMarshaller() {

    }

	/** {@inheritDoc} */
	@Override
	protected void marshallAttributes(XMLObject xmlObject, Element domElement)
			throws MarshallingException {
	    // Expects a TRImpl; any other object here throws ClassCastException.
	    TRImpl tr = (TRImpl) xmlObject;
	    XMLHelper.marshallAttributeMap(tr.getUnknownAttributes(), domElement);
		
	}
	
	
	/**
	 * Only prints the class name to standard output and adds nothing to domElement.
	 */
	protected void marshallElementContent(SAMLObject samlObject, Element domElement)
	{
		System.out.println("I am here" + samlObject.getClass().getName());
	}
}
