/*
 * Builds ReturnAll boolean elements; the no-argument form passes the default QName to the
 * inherited overload, which calls the three-string factory.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ReturnAllBuilder extends AbstractSAMLObjectBuilder<ReturnAll>{

	@Override
	public ReturnAll buildObject() {
		// Uses DEFAULT_ELEMENT_NAME, giving the ts namespace and prefix.
		return buildObject(ReturnAll.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public ReturnAll buildObject(String namespaceURI, String localName, String namespacePrefix) {
		
		// Any supplied name yields a ReturnAllImpl.
		return new ReturnAllImpl(namespaceURI,localName,namespacePrefix);
	}

}
