/*
 * Rebuilds GeneratedPolicies from XML. Each StateID, IndividualResponsePolicy or
 * IndividualRequestPolicy child is appended to the parent's unknown-object list as it is
 * processed, so the list keeps document order.
 */
package com.lanbelor.wstrust.claims.policies;

import com.lanbelor.wstrust.claims.elgatoken.StateID;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

/**
 * A thread safe Unmarshaller for {@link GeneratedPolicies} objects.
 */
public class GeneratedPoliciesUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {
			

	
	protected void processChildElement(XMLObject parentSAMLObject, XMLObject childSAMLObject) throws UnmarshallingException {

		GeneratedPolicies pol = (GeneratedPolicies) parentSAMLObject;
		
				
		// A child matching none of the three types is dropped without an error, so it is absent
		// from the rebuilt object.
		if (childSAMLObject instanceof StateID){
			StateID s = (StateID) childSAMLObject;
			
			pol.getUnknownXMLObjects().add(s);
		}
		
		if (childSAMLObject instanceof IndividualResponsePolicy){
			IndividualResponsePolicy s = (IndividualResponsePolicy) childSAMLObject;
			
			pol.getUnknownXMLObjects().add(s);
		}
		
		if (childSAMLObject instanceof IndividualRequestPolicy){
			IndividualRequestPolicy s = (IndividualRequestPolicy) childSAMLObject;
			
			pol.getUnknownXMLObjects().add(s);
		}

	}

	
	

}
