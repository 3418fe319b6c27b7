/*
 * Creates SignedDocument objects, either under the default ts-prefixed name or under any name the
 * caller gives.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link SignedDocument} objects.
 */
public class SignedDocumentBuilder extends AbstractSAMLObjectBuilder<SignedDocument> {

	/** {@inheritDoc} */
	public SignedDocument buildObject() {
		// The inherited QName overload splits the name into its parts and ends in the
		// three-argument method below.
		return buildObject(SignedDocument.DEFAULT_ELEMENT_NAME);
	}

	public SignedDocument buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new SignedDocumentImpl(namespaceURI, localName, namespacePrefix);
	}
}
