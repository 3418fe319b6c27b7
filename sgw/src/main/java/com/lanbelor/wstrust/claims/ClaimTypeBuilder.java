/*
 * Creates ClaimType objects; the no-argument form names the element ts:ClaimType in the StateID
 * namespace, and the other form builds a ClaimTypeImpl under the given name.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ClaimType} objects.
 */
public class ClaimTypeBuilder extends AbstractSAMLObjectBuilder<ClaimType> {

	/** {@inheritDoc} */
	public ClaimType buildObject() {
		return buildObject(ClaimType.DEFAULT_ELEMENT_NAME);
	}

	public ClaimType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new ClaimTypeImpl(namespaceURI, localName, namespacePrefix);
	}
}
