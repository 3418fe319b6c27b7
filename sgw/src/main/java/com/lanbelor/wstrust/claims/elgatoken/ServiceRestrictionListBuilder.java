/*
 * Creates ServiceRestrictionList objects, either under the default ts-prefixed name or under any
 * name the caller gives.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ServiceRestrictionList} objects.
 */
public class ServiceRestrictionListBuilder extends AbstractSAMLObjectBuilder<ServiceRestrictionList> {

	/** {@inheritDoc} */
	public ServiceRestrictionList buildObject() {
		// The inherited QName overload splits the name into its parts and ends in the
		// three-argument method below.
		return buildObject(ServiceRestrictionList.DEFAULT_ELEMENT_NAME);
	}

	public ServiceRestrictionList buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ServiceRestrictionListImpl(namespaceURI, localName, namespacePrefix);
	}
}
