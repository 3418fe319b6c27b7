/*
 * Implements ProviderOID on the library string type, adding no fields or logic.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class ProviderOIDImpl extends XSStringImpl implements ProviderOID{

	protected ProviderOIDImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
