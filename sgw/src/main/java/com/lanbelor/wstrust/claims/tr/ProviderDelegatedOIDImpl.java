/*
 * Gives ProviderDelegatedOID its string value storage by reusing the library string
 * implementation, with no extra state.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class ProviderDelegatedOIDImpl extends XSStringImpl implements ProviderDelegatedOID{

	protected ProviderDelegatedOIDImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
