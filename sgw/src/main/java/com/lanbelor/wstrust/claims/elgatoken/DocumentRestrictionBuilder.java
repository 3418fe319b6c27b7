/*
 * Creates DocumentRestriction objects. The no-argument method supplies the default ts namespace
 * URI, element local name and prefix, then delegates to the three-argument method, which
 * constructs DocumentRestrictionImpl.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

 public class DocumentRestrictionBuilder extends
		AbstractSAMLObjectBuilder<DocumentRestriction> {

	/** {@inheritDoc} */
	public DocumentRestriction buildObject() {
		return buildObject(
				"urn:tiani-spirit:ts",
				DocumentRestriction.DEFAULT_ELEMENT_LOCAL_NAME,
				"ts");
	}

	public DocumentRestriction buildObject(String namespaceURI,
			String localName, String namespacePrefix) {
		// The constructor is protected, so code outside this package and its subclasses has to
		// build instances through this builder.
		return new DocumentRestrictionImpl(namespaceURI, localName,
				namespacePrefix);
	}
}
