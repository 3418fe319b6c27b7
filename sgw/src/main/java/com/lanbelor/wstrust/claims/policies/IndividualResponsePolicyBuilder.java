/*
 * Creates IndividualResponsePolicy objects. The no-argument form uses the default
 * ts:IndividualResponsePolicy element name, and both forms construct an
 * IndividualResponsePolicyImpl starting with empty children and attributes.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link IndividualResponsePolicy} objects.
 */
public class IndividualResponsePolicyBuilder extends
		AbstractSAMLObjectBuilder<IndividualResponsePolicy> {

	/** {@inheritDoc} */
	public IndividualResponsePolicy buildObject() {
		return buildObject(IndividualResponsePolicy.DEFAULT_ELEMENT_NAME);
	}

	/** {@inheritDoc} */
	public IndividualResponsePolicy buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new IndividualResponsePolicyImpl(namespaceURI, localName,
				namespacePrefix);
	}

}
