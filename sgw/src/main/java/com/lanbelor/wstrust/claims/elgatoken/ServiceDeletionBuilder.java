/*
 * Creates ServiceDeletion objects; the no-argument form passes the namespace, local name and ts
 * prefix of the default name one by one, and the other form builds a ServiceDeletionImpl under the
 * given name.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ServiceDeletion} objects.
 */
public class ServiceDeletionBuilder extends AbstractSAMLObjectBuilder<ServiceDeletion> {

	/** {@inheritDoc} */
	public ServiceDeletion buildObject() {
		return buildObject(ServiceDeletion.DEFAULT_ELEMENT_NAME.getNamespaceURI(),
				ServiceDeletion.DEFAULT_ELEMENT_LOCAL_NAME, "ts");
	}

	public ServiceDeletion buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ServiceDeletionImpl(namespaceURI, localName, namespacePrefix);
	}
}
