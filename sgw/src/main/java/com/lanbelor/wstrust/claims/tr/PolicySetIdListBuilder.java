/*
 * Builds PolicySetIdList objects. The no-argument form uses the default ts:PolicySetIdList name,
 * and the base class splits that QName into the three-argument call, which creates a
 * PolicySetIdListImpl.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PolicySetIdListBuilder extends AbstractSAMLObjectBuilder<PolicySetIdList> {

    /**
     * Constructor.
     */
    public PolicySetIdListBuilder() {

    }

    public PolicySetIdList buildObject(){
        return buildObject(PolicySetIdList.DEFAULT_ELEMENT_NAME);
    }

    public PolicySetIdList buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new PolicySetIdListImpl(namespaceURI, localName, namespacePrefix);
    }

}
