/*
 * Declares the IndividualRequestPolicy element and type names in the ts namespace, with typed
 * access to one XACML policy and one policy set.
 */
package com.lanbelor.wstrust.claims.policies;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface IndividualRequestPolicy extends AttributeExtensibleXMLObject,
		ElementExtensibleXMLObject, WSTrustObject, SAMLObject {

	/** Element local name. */
	public static final String DEFAULT_ELEMENT_LOCAL_NAME = "IndividualRequestPolicy";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(
			"urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME,"ts");

	/** Local name of the XSI type. */
	public static final String TYPE_LOCAL_NAME = "IndividualRequestPolicyType";

	/** QName of the XSI type. */
	public final static QName TYPE_NAME = new QName(
			"urn:tiani-spirit:ts", TYPE_LOCAL_NAME,"ts");

	
	/**
	 * Replacing, not adding: the implementation removes an earlier policy from its child list
	 * before adding the new one, so at most one PolicyType is held.
	 */
	public void setPolicy(PolicyType pol);
	
	/**
	 * Same replace rule for the policy set. A policy and a policy set can both be present, as two
	 * separate children.
	 */
	public void setPolicySet(PolicySetType polset);
	
	/**
	 * Returns null until a policy has been set.
	 */
	public PolicyType getPolicy();
	
	public PolicySetType getPolicySet();
	
}
