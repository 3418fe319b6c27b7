/*
 * Rebuilds a TR from XML. After the inherited machinery unmarshalls each child, this routes it by
 * interface type to the matching TR setter, and appends any other child to the unknown-children
 * list. Attributes are printed, not stored.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

public class TRUnmarshaller extends AbstractWSTrustObjectUnmarshaller
{
	/**
     * Constructor
     */
    public TRUnmarshaller() {

    }
	@Override
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException 
	{
		// Stores nothing, so attributes read from XML never reach getUnknownAttributes() and are
		// absent when the object is marshalled again.
		System.out.println(xmlObject.getClass().getName());

		
	}


	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)
			throws UnmarshallingException
	{
		// The parent must be a TR, or this cast throws ClassCastException.
		TR tr = (TR) parentXMLObject;
		// These are independent ifs, not else-if, so a child implementing several of these
		// interfaces goes to every matching setter. A TRTypeImpl child reaches only setTRType,
		// which also appends it to the child list.
		if(childXMLObject instanceof IdentMethod)
		{
			tr.setIdentMethod((IdentMethod)childXMLObject);
		}
		if(childXMLObject instanceof ProviderOID)
		{
			tr.setProviderOID((ProviderOID)childXMLObject);
		}
		if(childXMLObject instanceof PatientID)
		{
			tr.setPatientID((PatientID)childXMLObject);
		}
		if(childXMLObject instanceof TRDate)
		{
			tr.setTRDate((TRDate)childXMLObject);
		}
		if(childXMLObject instanceof TRType)
		{
			tr.setTRType((TRType)childXMLObject);
		}
		if(childXMLObject instanceof TRStatus)
		{
			tr.setTRStatus((TRStatus)childXMLObject);
		}
		if(childXMLObject instanceof ProviderDelegatedOID)
		{
			tr.setProviderDelegatedOID((ProviderDelegatedOID)childXMLObject);			
		}
		if(childXMLObject instanceof TRID)
		{
			tr.setTRID((TRID)childXMLObject);			
		}

		// Recognised children were already stored by their setter, so only unrecognised ones are
		// added here.
		if(!(childXMLObject instanceof IdentMethod || childXMLObject instanceof ProviderOID
				|| childXMLObject instanceof PatientID || childXMLObject instanceof TRDate
				|| childXMLObject instanceof TRType || childXMLObject instanceof TRStatus
				|| childXMLObject instanceof ProviderDelegatedOID || childXMLObject instanceof TRID))
		{
			tr.getUnknownXMLObjects().add(childXMLObject);
		}

	}
}
