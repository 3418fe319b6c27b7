/*
 * Builds PolicyIdList objects. The no-argument form uses the default ts:PolicyIdList name, and the
 * base class turns that QName into the three-argument call, which creates a PolicyIdListImpl.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PolicyIdListBuilder extends AbstractSAMLObjectBuilder<PolicyIdList> {

    /**
     * Constructor.
     */
    public PolicyIdListBuilder() {

    }

    public PolicyIdList buildObject(){
        return buildObject(PolicyIdList.DEFAULT_ELEMENT_NAME);
    }

    public PolicyIdList buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new PolicyIdListImpl(namespaceURI, localName, namespacePrefix);
    }

}
