/*
 * Creates IsOptOutImpl instances. The no-argument form uses IsOptOut's default element name, and
 * the three-argument form takes any namespace, local name and prefix.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class IsOptOutBuilder extends AbstractSAMLObjectBuilder<IsOptOut>
{
    public IsOptOut buildObject()
    {
        // The QName overload inherited from the OpenSAML builder base splits this name into its
        // parts and calls the three-argument method below.
        return buildObject(IsOptOut.DEFAULT_ELEMENT_NAME);
    }

    public IsOptOut buildObject(String namespaceURI, String localName, String namespacePrefix)
    {
        return new IsOptOutImpl(namespaceURI, localName, namespacePrefix);
    }
}
