/*
 * Represents a TRID element whose text is kept by the inherited XSStringImpl; the protected
 * constructor leaves creation to this package, such as TRIDBuilder, and to subclasses.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class TRIDImpl extends XSStringImpl implements TRID
{

	/**
     * Constructor
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
    protected TRIDImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

}
