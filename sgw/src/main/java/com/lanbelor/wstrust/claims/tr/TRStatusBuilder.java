/*
 * Creates TRStatus elements as TRStatusImpl instances; the no-argument form uses TRStatus's
 * default element name, and the other form takes namespace, local name and prefix from the caller.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class TRStatusBuilder extends AbstractSAMLObjectBuilder<TRStatus>
{

	 /**
     * Constructor
     */
    public TRStatusBuilder() {

    }

    /** {@inheritDoc} */
    public TRStatus buildObject() {
        return buildObject(TRStatus.DEFAULT_ELEMENT_NAME);
    }

    /** {@inheritDoc} */
    public TRStatus buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new TRStatusImpl(namespaceURI, localName, namespacePrefix);
    }

}
