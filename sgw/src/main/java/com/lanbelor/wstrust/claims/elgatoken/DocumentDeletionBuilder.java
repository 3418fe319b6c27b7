/*
 * Creates DocumentDeletion objects. The no-argument method fills in the default ts namespace,
 * element name and prefix, then delegates to the three-argument method, which constructs
 * DocumentDeletionImpl.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

 public class DocumentDeletionBuilder extends
		AbstractSAMLObjectBuilder<DocumentDeletion> {

	/** {@inheritDoc} */
	public DocumentDeletion buildObject() {
		return buildObject(
				"urn:tiani-spirit:ts",
				DocumentDeletion.DEFAULT_ELEMENT_LOCAL_NAME,
				"ts");
	}

	public DocumentDeletion buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		// The constructor is protected, so outside this package and its subclasses this builder is
		// the way to obtain an instance.
		return new DocumentDeletionImpl(namespaceURI, localName,
				namespacePrefix);
	}
}
