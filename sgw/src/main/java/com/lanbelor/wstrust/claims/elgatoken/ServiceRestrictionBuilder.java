/*
 * Creates ServiceRestriction objects, by default under the ts-prefixed ServiceRestriction name.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ServiceRestriction} objects.
 */
public class ServiceRestrictionBuilder extends AbstractSAMLObjectBuilder<ServiceRestriction> {

	/** {@inheritDoc} */
	public ServiceRestriction buildObject() {
		// Passes the parts of the default name straight to the three-argument overload. The result
		// matches building from DEFAULT_ELEMENT_NAME.
		return buildObject(ServiceRestriction.DEFAULT_ELEMENT_NAME.getNamespaceURI(),
				ServiceRestriction.DEFAULT_ELEMENT_LOCAL_NAME, "ts");
	}

	public ServiceRestriction buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ServiceRestrictionImpl(namespaceURI, localName, namespacePrefix);
	}
}
