/*
 * Creates ServiceOptOutList objects, either under the default ts-prefixed name or under any name
 * the caller gives.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link ServiceOptOutList} objects.
 */
public class ServiceOptOutListBuilder extends AbstractSAMLObjectBuilder<ServiceOptOutList> {

	/** {@inheritDoc} */
	public ServiceOptOutList buildObject() {
		// The inherited QName overload splits the name into namespace, local part and prefix, and
		// ends in the three-argument method below.
		return buildObject(ServiceOptOutList.DEFAULT_ELEMENT_NAME);
	}

	public ServiceOptOutList buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new ServiceOptOutListImpl(namespaceURI, localName, namespacePrefix);
	}
}
