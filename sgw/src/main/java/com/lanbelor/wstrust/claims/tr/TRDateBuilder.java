/*
 * Builds TRDate date-time elements; the no-argument form reaches the three-string factory through
 * the inherited QName overload.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class TRDateBuilder extends AbstractSAMLObjectBuilder<TRDate>{

	@Override
	public TRDate buildObject() {
		// Uses DEFAULT_ELEMENT_NAME, giving the ts namespace and prefix.
		return buildObject(TRDate.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public TRDate buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		// Custom names still produce a TRDateImpl.
		return new TRDateImpl(namespaceURI,localName,namespacePrefix);
	}

}
