/*
 * Creates ClaimValue objects; the no-argument form names the element ts:ClaimValue in the StateID
 * namespace, and the other form builds a ClaimValueImpl under the given name.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ClaimValue} objects.
 */
public class ClaimValueBuilder extends AbstractSAMLObjectBuilder<ClaimValue> {

	/** {@inheritDoc} */
	public ClaimValue buildObject() {
		return buildObject(ClaimValue.DEFAULT_ELEMENT_NAME);
	}

	public ClaimValue buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new ClaimValueImpl(namespaceURI, localName, namespacePrefix);
	}
}
