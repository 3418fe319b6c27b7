/*
 * Builds ProviderOID objects; the no-argument form reaches the three-string factory below through
 * the inherited QName overload.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ProviderOIDBuilder extends AbstractSAMLObjectBuilder<ProviderOID>{

	@Override
	public ProviderOID buildObject() {
		// Uses DEFAULT_ELEMENT_NAME, giving the ts namespace and prefix.
		return buildObject(ProviderOID.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ProviderOID buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		// Callers naming another element still get a ProviderOIDImpl built from those name parts.
		return new ProviderOIDImpl(namespaceURI,localName,namespacePrefix);
	}

}
