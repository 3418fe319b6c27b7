/*
 * Creates ConsentQueryImpl objects. The no-argument form uses ConsentQuery's default element name,
 * and the other form takes an explicit namespace, local name and prefix.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ConsentQueryBuilder extends AbstractSAMLObjectBuilder<ConsentQuery> {

	public ConsentQuery buildObject() {
		return buildObject(ConsentQuery.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ConsentQuery buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new ConsentQueryImpl(namespaceURI, localName, namespacePrefix);
	}
}
