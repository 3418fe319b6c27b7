/*
 * Rebuilds an IndividualRequestPolicy from XML by routing XACML child elements into its typed
 * policy or policy-set slot.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link IndividualRequestPolicy} objects.
 */
public class IndividualRequestPolicyUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {
			

	/**
	 * Empty, so attributes on the element are dropped and not stored in the attribute map.
	 */
	protected void processAttribute (XMLObject samlCd, Attr attribute) throws UnmarshallingException {
		
		
	}
	
	protected void processChildElement(XMLObject parentSAMLObject, XMLObject childSAMLObject) throws UnmarshallingException {

		IndividualRequestPolicy irp =(IndividualRequestPolicy) parentSAMLObject;
		
		
		// PolicySetType is tested first, and a child matching neither type is discarded. A second
		// Policy child replaces the first, because setPolicy keeps only one.
		if (childSAMLObject instanceof PolicySetType){
			PolicySetType ps = (PolicySetType) childSAMLObject;
			irp.setPolicySet(ps);
		} else if (childSAMLObject instanceof PolicyType){
			PolicyType ps = (PolicyType) childSAMLObject;
			irp.setPolicy(ps);
		}
		
			

	}


}
