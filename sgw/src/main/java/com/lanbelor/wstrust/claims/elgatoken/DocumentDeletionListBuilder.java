/*
 * Creates DocumentDeletionList objects. The no-argument method passes the default ts QName to the
 * inherited QName overload, which ends in the three-argument method that constructs
 * DocumentDeletionListImpl.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

 public class DocumentDeletionListBuilder extends
		AbstractSAMLObjectBuilder<DocumentDeletionList> {
	/** {@inheritDoc} */
	public DocumentDeletionList buildObject() {
		return buildObject(DocumentDeletionList.DEFAULT_ELEMENT_NAME);
	}

	public DocumentDeletionList buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		return new DocumentDeletionListImpl(namespaceURI, localName,
				namespacePrefix);
	}
}
