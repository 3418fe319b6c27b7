/*
 * Creates ConsentRetrieveImpl objects. The no-argument form uses ConsentRetrieve's default element
 * name, and the other form takes an explicit namespace, local name and prefix.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ConsentRetrieveBuilder extends AbstractSAMLObjectBuilder<ConsentRetrieve> {

	@Override
	public ConsentRetrieve buildObject() {
		return buildObject(ConsentRetrieve.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ConsentRetrieve buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new ConsentRetrieveImpl(namespaceURI, localName, namespacePrefix);
	}
}
