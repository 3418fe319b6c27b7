/*
 * Holds a CommunityEndpoint's text value using the string support inherited from XSStringImpl, and
 * adds no state of its own.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class CommunityEndpointImpl extends XSStringImpl implements CommunityEndpoint {

	protected CommunityEndpointImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
