/*
 * Implements ReturnSignedDoc on the library boolean type; the constructor only passes the element
 * names through.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSBooleanImpl;

public class ReturnSignedDocImpl extends XSBooleanImpl implements ReturnSignedDoc{

	protected ReturnSignedDocImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
