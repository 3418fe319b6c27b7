/*
 * Holds an IdentMethod's text value using inherited string support, and adds no state of its own.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class IdentMethodImpl extends XSStringImpl implements IdentMethod {

	protected IdentMethodImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
