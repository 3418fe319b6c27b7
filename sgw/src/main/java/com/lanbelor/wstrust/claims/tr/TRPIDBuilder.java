/*
 * Creates PatientID elements as PatientIDImpl instances; the no-argument form uses PatientID's
 * default element name, and the other form takes namespace, local name and prefix from the caller.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class TRPIDBuilder extends AbstractSAMLObjectBuilder<PatientID>
{

	 /**
     * Constructor
     */
    public TRPIDBuilder() {

    }

    /** {@inheritDoc} */
    public PatientID buildObject() {
        return buildObject(PatientID.DEFAULT_ELEMENT_NAME);
    }

    /** {@inheritDoc} */
    public PatientID buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new PatientIDImpl(namespaceURI, localName, namespacePrefix);
    }

}
