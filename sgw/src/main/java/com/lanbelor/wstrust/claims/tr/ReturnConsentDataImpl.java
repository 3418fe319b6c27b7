/*
 * Implements ReturnConsentData on the library boolean type; the constructor only passes the
 * element names through.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSBooleanImpl;

public class ReturnConsentDataImpl extends XSBooleanImpl implements ReturnConsentData{

	protected ReturnConsentDataImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
