/*
 * Creates DocumentRestrictionList objects. The no-argument method passes the default ts QName to
 * the inherited QName overload, which ends in the three-argument method building
 * DocumentRestrictionListImpl.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

 public class DocumentRestrictionListBuilder extends
		AbstractSAMLObjectBuilder<DocumentRestrictionList> {
	/** {@inheritDoc} */
	public DocumentRestrictionList buildObject() {
		return buildObject(DocumentRestrictionList.DEFAULT_ELEMENT_NAME);
	}

	public DocumentRestrictionList buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new DocumentRestrictionListImpl(namespaceURI, localName,
				namespacePrefix);
	}
}
