/*
 * Creates IdentMethodImpl objects, either under IdentMethod's default element name or under an
 * explicit namespace, local name and prefix.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class IdentMethodBuilder extends AbstractSAMLObjectBuilder<IdentMethod> {

	public IdentMethod buildObject() {
		return buildObject(IdentMethod.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public IdentMethod buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new IdentMethodImpl(namespaceURI, localName, namespacePrefix);
	}
}
