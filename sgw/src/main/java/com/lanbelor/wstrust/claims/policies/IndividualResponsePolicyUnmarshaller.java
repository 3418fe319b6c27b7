/*
 * Unmarshals an IndividualResponsePolicy element from XML. A PolicySetType child is stored as the
 * policy set, and a PolicyType child is stored as the policy. Other children are dropped.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

public class IndividualResponsePolicyUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/**
	 * Does nothing, so no attributes on the element are kept after unmarshalling.
	 */
	@Override
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
	}

	@Override
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		IndividualResponsePolicy irPolicy = (IndividualResponsePolicy) parentXMLObject;
		
		// The PolicySetType test comes first, so an object matching both types is stored only as
		// the policy set.
		if(childXMLObject instanceof PolicySetType){
			PolicySetType value = (PolicySetType) childXMLObject;
			irPolicy.setPolicySet(value);
		}else if(childXMLObject instanceof PolicyType){
			PolicyType value = (PolicyType) childXMLObject;
			irPolicy.setPolicy(value);
		}
	}
}
