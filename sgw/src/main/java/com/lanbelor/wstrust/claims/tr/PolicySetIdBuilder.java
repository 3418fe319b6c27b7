/*
 * Builds PolicySetId objects. The no-argument form splits the default ts:PolicySetId QName into
 * namespace, local part and prefix itself, then creates a PolicySetIdImpl with those values.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PolicySetIdBuilder extends AbstractSAMLObjectBuilder<PolicySetId> {

    /**
     * Constructor
     */
    public PolicySetIdBuilder() {
    }

    public PolicySetId buildObject(){
        return buildObject(PolicySetId.DEFAULT_ELEMENT_NAME.getNamespaceURI(), PolicySetId.DEFAULT_ELEMENT_NAME.getLocalPart(), PolicySetId.DEFAULT_ELEMENT_NAME.getPrefix());
    }

    public PolicySetId buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new PolicySetIdImpl(namespaceURI,localName,namespacePrefix);
    }

}
