/*
 * Builds TR container elements; both build forms end in the three-string factory, which creates a
 * TRImpl from the given name parts.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class TRBuilder extends AbstractSAMLObjectBuilder<TR>{

	@Override
	public TR buildObject() {
		// Uses DEFAULT_ELEMENT_NAME, giving the ts namespace and prefix.
		return buildObject(TR.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public TR buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		return new TRImpl(namespaceURI,localName,namespacePrefix);
	}

}
