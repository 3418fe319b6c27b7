/*
 * Creates PolicyIdImpl objects. The no-argument form passes the ts namespace, local name and
 * prefix directly, which together match DEFAULT_ELEMENT_NAME.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PolicyIdBuilder extends AbstractSAMLObjectBuilder<PolicyId> {

	@Override
	public PolicyId buildObject() {
		return buildObject("urn:tiani-spirit:ts", PolicyId.DEFAULT_ELEMENT_LOCAL_NAME, "ts");
	}

	@Override
	public PolicyId buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new PolicyIdImpl(namespaceURI, localName, namespacePrefix);
	}

}
