/*
 * Creates TRID elements as TRIDImpl instances; the no-argument form supplies TRID's default
 * element name, and the other form takes namespace, local name and prefix from the caller.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class TRIDBuilder extends AbstractSAMLObjectBuilder<TRID>{

	 /**
     * Constructor
     */
    public TRIDBuilder() {

    }

    /** {@inheritDoc} */
    public TRID buildObject() {
        return buildObject(TRID.DEFAULT_ELEMENT_NAME);
    }

    /** {@inheritDoc} */
    public TRID buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new TRIDImpl(namespaceURI, localName, namespacePrefix);
    }

}
