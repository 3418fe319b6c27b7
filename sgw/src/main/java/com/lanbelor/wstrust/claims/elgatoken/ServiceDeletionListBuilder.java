/*
 * Creates ServiceDeletionList objects; the no-argument form uses the ts:ServiceDeletionList name
 * in the StateID namespace, and the other form builds a ServiceDeletionListImpl under the given
 * name.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ServiceDeletionList} objects.
 */
public class ServiceDeletionListBuilder extends AbstractSAMLObjectBuilder<ServiceDeletionList> {

	/** {@inheritDoc} */
	public ServiceDeletionList buildObject() {
		return buildObject(ServiceDeletionList.DEFAULT_ELEMENT_NAME);
	}

	public ServiceDeletionList buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ServiceDeletionListImpl(namespaceURI, localName, namespacePrefix);
	}
}
