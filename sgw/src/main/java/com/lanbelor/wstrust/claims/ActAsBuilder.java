/*
 * Creates ActAs objects; the no-argument form uses the wst14:ActAs name, and the three-argument
 * form builds an ActAsImpl under any given name.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ActAs} objects.
 */
public class ActAsBuilder extends AbstractSAMLObjectBuilder<ActAs> {

	/** {@inheritDoc} */
	public ActAs buildObject() {
		return buildObject(ActAs.DEFAULT_ELEMENT_NAME);
	}

	public ActAs buildObject(String namespaceURI, String localName, String namespacePrefix) {
		return new ActAsImpl(namespaceURI, localName, namespacePrefix);
	}
}
