/*
 * Creates ServiceOptOut objects; the no-argument form passes the namespace, local name and ts
 * prefix of the default name one by one, and the other form builds a ServiceOptOutImpl under the
 * given name.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ServiceOptOut} objects.
 */
public class ServiceOptOutBuilder extends AbstractSAMLObjectBuilder<ServiceOptOut> {

	/** {@inheritDoc} */
	public ServiceOptOut buildObject() {
		return buildObject(ServiceOptOut.DEFAULT_ELEMENT_NAME.getNamespaceURI(),
				ServiceOptOut.DEFAULT_ELEMENT_LOCAL_NAME, "ts");
	}

	public ServiceOptOut buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ServiceOptOutImpl(namespaceURI, localName, namespacePrefix);
	}
}
