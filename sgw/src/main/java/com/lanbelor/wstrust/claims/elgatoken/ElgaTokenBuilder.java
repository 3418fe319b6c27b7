/*
 * Creates ElgaToken objects. The no-argument method passes the default ts QName through the
 * inherited overload to the three-argument method, which constructs ElgaTokenImpl.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ElgaTokenBuilder extends AbstractSAMLObjectBuilder<ElgaToken> {
	/** {@inheritDoc} */
	public ElgaToken buildObject() {
		return buildObject(ElgaToken.DEFAULT_ELEMENT_NAME);
	}

	public ElgaToken buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ElgaTokenImpl(namespaceURI, localName, namespacePrefix);
	}
}
