/*
 * Represents a TRType element whose text is kept by the inherited XSStringImpl; its protected
 * constructor limits creation to this package and subclasses.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class TRTypeImpl extends XSStringImpl implements TRType
{
	
	/**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected TRTypeImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

}
