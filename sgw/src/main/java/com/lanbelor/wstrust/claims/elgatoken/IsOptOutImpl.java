/*
 * The concrete IsOptOut, which takes all of its boolean value storage and handling from OpenSAML's
 * XSBooleanImpl.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.xml.schema.impl.XSBooleanImpl;

public class IsOptOutImpl extends XSBooleanImpl implements IsOptOut
{
    protected IsOptOutImpl(String namespaceURI, String elementLocalName, String namespacePrefix)
    {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }
}
