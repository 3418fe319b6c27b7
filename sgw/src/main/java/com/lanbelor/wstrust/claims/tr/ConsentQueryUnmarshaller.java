/*
 * Rebuilds a ConsentQuery from XML. Each parsed child is tested against the four typed kinds and
 * passed to the matching setter. Attributes are only printed to standard output, so none of them
 * reach the unknown-attribute map.
 */
package com.lanbelor.wstrust.claims.tr;

import com.lanbelor.wstrust.claims.elgatoken.StateID;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

public class ConsentQueryUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	@Override
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		// Prints the class name only; the attribute value is never stored.
		System.out.println(xmlObject.getClass().getName());
	}	
	
	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject)
		    	throws UnmarshallingException {		
		
		// Each recognised child goes through its setter, which also adds it to the child list.
		// Other child types are dropped.
		ConsentQuery cq = (ConsentQuery) parentXMLObject;
		
		// The tests are independent ifs, not else-ifs. If two StateID elements appear, the second
		// setter call replaces the first, and only the last one is kept.
		if(childXMLObject instanceof StateID){
			cq.setStatusID((StateID)childXMLObject);
		}
		
		if(childXMLObject instanceof PatientID){
			cq.setPatientID((PatientID)childXMLObject);
		}
		
		if(childXMLObject instanceof ReturnConsentData){
			ReturnConsentData rcd = (ReturnConsentData) childXMLObject;
			cq.setReturnConsentData(rcd);
		}
		
		if(childXMLObject instanceof ReturnSignedDoc){
			ReturnSignedDoc rsd = (ReturnSignedDoc) childXMLObject;
			cq.setReturnSignedDoc(rsd);
		}
		
	}
}
