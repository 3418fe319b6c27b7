/*
 * Creates CommunityEndpointImpl objects. The no-argument form uses CommunityEndpoint's default
 * element name, and the other form takes a namespace, local name and prefix.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class CommunityEndpointBuilder extends AbstractSAMLObjectBuilder<CommunityEndpoint> {

	public CommunityEndpoint buildObject() {
		return buildObject(CommunityEndpoint.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public CommunityEndpoint buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new CommunityEndpointImpl(namespaceURI, localName, namespacePrefix);
	}
}
