/*
 * Represents a PatientID element whose text is kept by the inherited XSStringImpl; its protected
 * constructor limits creation to this package and subclasses.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class TRPIDImpl extends XSStringImpl implements PatientID
{
	/**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected TRPIDImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }


}
