/*
 * Creates ProviderRestrictionImpl instances. The no-argument form passes the namespace
 * "urn:tiani-spirit:ts", the local name "ProviderRestriction" and the prefix "ts" as literals.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ProviderRestrictionBuilder extends AbstractSAMLObjectBuilder<ProviderRestriction>{

	@Override
	public ProviderRestriction buildObject() {
		// These literals match the parts of ProviderRestriction.DEFAULT_ELEMENT_NAME, so changing
		// one without the other makes the two disagree.
		return buildObject("urn:tiani-spirit:ts", "ProviderRestriction", "ts");
	}

	@Override
	public ProviderRestriction buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ProviderRestrictionImpl(namespaceURI, localName, namespacePrefix);
	}
	
}
