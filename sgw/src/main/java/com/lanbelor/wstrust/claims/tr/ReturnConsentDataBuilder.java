/*
 * Creates ReturnConsentData objects; the no-argument form uses the default ts element name.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ReturnConsentDataBuilder extends AbstractSAMLObjectBuilder<ReturnConsentData>{

	@Override
	public ReturnConsentData buildObject() {
		return buildObject(ReturnConsentData.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ReturnConsentData buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		// Returns a new object on each call, with no boolean value set here.
		return new ReturnConsentDataImpl(namespaceURI,localName,namespacePrefix);
	}

}
