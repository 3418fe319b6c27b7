/*
 * Implements ReturnAll on the library boolean type, adding no fields or logic.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSBooleanImpl;

public class ReturnAllImpl extends XSBooleanImpl implements ReturnAll{

	protected ReturnAllImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
