/*
 * Creates ProviderRestrictionListImpl instances. The no-argument form uses the list interface's
 * default element name.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ProviderRestrictionListBuilder extends AbstractSAMLObjectBuilder<ProviderRestrictionList>{

    public ProviderRestrictionList buildObject() {
        // The inherited QName overload splits this name and calls the three-argument method below.
        return buildObject(ProviderRestrictionList.DEFAULT_ELEMENT_NAME);
    }
    
    public ProviderRestrictionList buildObject(String namespaceURI, String localName,
            String namespacePrefix)
    {
        return new ProviderRestrictionListImpl(namespaceURI, localName, namespacePrefix);
    }
}
