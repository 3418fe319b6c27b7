package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link SignedDocData} objects.
 */
public class SignedDocDataBuilder extends AbstractSAMLObjectBuilder<SignedDocData> {

	/** {@inheritDoc} */
    public SignedDocData buildObject() {
        // Builds with the default name ts:SignedDocData. The cast holds because the three-argument
        // overload always returns a SignedDocDataImpl.
        return buildObject(SignedDocData.DEFAULT_ELEMENT_NAME);
    }
    
    /** {@inheritDoc} */
    public SignedDocData buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new SignedDocDataImpl(namespaceURI, localName, namespacePrefix);
    }
	
}
