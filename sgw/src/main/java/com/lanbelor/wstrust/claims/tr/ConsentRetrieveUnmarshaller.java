/*
 * Rebuilds a ConsentRetrieve from XML. PatientID and SignedDocument children are stored through
 * their setters, and other children are dropped. Attributes are only printed, never stored.
 */
package com.lanbelor.wstrust.claims.tr;

import com.lanbelor.wstrust.claims.elgatoken.SignedDocument;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

public class ConsentRetrieveUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {
	

	@Override
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		System.out.println(xmlObject.getClass().getName());
	}	
	
	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)
		    	throws UnmarshallingException {		
		
		ConsentRetrieve cr = (ConsentRetrieve) parentXMLObject;
		
		// The two tests are independent. A repeated element of one kind replaces the earlier one,
		// so the last occurrence is kept.
		if(childXMLObject instanceof PatientID){
			cr.setPatientID((PatientID)childXMLObject);
		}
		if(childXMLObject instanceof SignedDocument){
			SignedDocument signedDoc = (SignedDocument) childXMLObject;
			cr.setSignedDocument(signedDoc);
		}
	}
}
