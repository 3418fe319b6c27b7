/*
 * Creates TRType elements as TRTypeImpl instances; the no-argument form uses TRType's default
 * element name, and the other form takes namespace, local name and prefix from the caller.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class TRTypeBuilder extends AbstractSAMLObjectBuilder<TRType>
{
	 /**
     * Constructor
     */
    public TRTypeBuilder() {

    }

    /** {@inheritDoc} */
    public TRType buildObject() {
        return buildObject(TRType.DEFAULT_ELEMENT_NAME);
    }

    /** {@inheritDoc} */
    public TRType buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new TRTypeImpl(namespaceURI, localName, namespacePrefix);
    }

}
