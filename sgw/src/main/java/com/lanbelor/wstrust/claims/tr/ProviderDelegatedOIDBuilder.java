/*
 * Creates ProviderDelegatedOID objects; the no-argument form uses the default ts element name.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ProviderDelegatedOIDBuilder extends AbstractSAMLObjectBuilder<ProviderDelegatedOID>{

	@Override
	public ProviderDelegatedOID buildObject() {
		return buildObject(ProviderDelegatedOID.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ProviderDelegatedOID buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		// Each call returns a new object with the given names and no value set here.
		return new ProviderDelegatedOIDImpl(namespaceURI,localName,namespacePrefix);
	}

}
