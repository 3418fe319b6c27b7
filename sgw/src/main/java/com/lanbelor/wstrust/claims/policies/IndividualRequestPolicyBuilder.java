/*
 * Creates IndividualRequestPolicy objects. The no-argument form applies the default
 * ts:IndividualRequestPolicy name, and both forms construct an IndividualRequestPolicyImpl with
 * empty children and attributes.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link IndividualRequestPolicy} objects.
 */
public class IndividualRequestPolicyBuilder extends
		AbstractSAMLObjectBuilder<IndividualRequestPolicy> {

	/** {@inheritDoc} */
	public IndividualRequestPolicy buildObject() {
		return buildObject(IndividualRequestPolicy.DEFAULT_ELEMENT_NAME);
	}

	/** {@inheritDoc} */
	public IndividualRequestPolicy buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new IndividualRequestPolicyImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
