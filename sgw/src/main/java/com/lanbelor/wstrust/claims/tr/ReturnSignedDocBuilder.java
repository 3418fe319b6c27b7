/*
 * Creates ReturnSignedDoc objects; the no-argument form uses the default ts element name.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ReturnSignedDocBuilder extends AbstractSAMLObjectBuilder<ReturnSignedDoc>{

	@Override
	public ReturnSignedDoc buildObject() {
		return buildObject(ReturnSignedDoc.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ReturnSignedDoc buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		// Returns a new object on each call, with no boolean value set here.
		return new ReturnSignedDocImpl(namespaceURI,localName,namespacePrefix);
	}

}
