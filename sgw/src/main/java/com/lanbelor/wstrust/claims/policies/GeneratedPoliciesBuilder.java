/*
 * Creates GeneratedPolicies objects. The no-argument form uses the default ts:GeneratedPolicies
 * element name, and both forms construct a GeneratedPoliciesImpl, which starts with an empty child
 * list and an empty attribute map.
 */
package com.lanbelor.wstrust.claims.policies;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link GeneratedPolicies} objects.
 */
public class GeneratedPoliciesBuilder extends AbstractSAMLObjectBuilder<GeneratedPolicies> {

	  /** {@inheritDoc} */
    public GeneratedPolicies buildObject() {
        return buildObject(GeneratedPolicies.DEFAULT_ELEMENT_NAME);
    }
    
    /** {@inheritDoc} */
    public GeneratedPolicies buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new GeneratedPoliciesImpl(namespaceURI, localName, namespacePrefix);
    }
	
}
