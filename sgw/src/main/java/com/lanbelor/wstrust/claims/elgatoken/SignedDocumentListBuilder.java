/*
 * Creates SignedDocumentList objects, either under the default ts-prefixed name or under any name
 * the caller gives.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link SignedDocumentList} objects.
 */
public class SignedDocumentListBuilder extends AbstractSAMLObjectBuilder<SignedDocumentList> {

	/** {@inheritDoc} */
	public SignedDocumentList buildObject() {
		// The inherited QName overload splits the name into its parts and ends in the
		// three-argument method below.
		return buildObject(SignedDocumentList.DEFAULT_ELEMENT_NAME);
	}

	public SignedDocumentList buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new SignedDocumentListImpl(namespaceURI, localName, namespacePrefix);
	}
}
