/*
 * Text-only claim value; the XSString base stores the text that the string marshaller writes as
 * element content.
 */
package com.lanbelor.wstrust.claims;

import org.opensaml.xml.schema.impl.XSStringImpl;

/**
 * Concrete implementation of {@link ClaimValue}.
 */
public class ClaimValueImpl extends XSStringImpl implements ClaimValue {

	protected ClaimValueImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
