/*
 * Creates StateID objects. The no-argument form uses the default ts:StateID name, and both forms
 * end in a new StateIDImpl, whose protected constructor is reachable because they share a package.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * A builder for {@link StateID} objects.
 */
public class StateIDBuilder extends AbstractSAMLObjectBuilder<StateID> {

	/** {@inheritDoc} */
    public StateID buildObject() {
        return buildObject(StateID.DEFAULT_ELEMENT_NAME);
    }
    
    /** {@inheritDoc} */
    public StateID buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new StateIDImpl(namespaceURI, localName, namespacePrefix);
    }
	
}
