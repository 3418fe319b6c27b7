/*
 * Builds PolicyQuery objects. The no-argument form uses the default ts:PolicyQuery name, and the
 * base class splits that QName into the three-argument call, which creates a PolicyQueryImpl.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PolicyQueryBuilder extends AbstractSAMLObjectBuilder<PolicyQuery> {

    /**
     * Constructor.
     */
    public PolicyQueryBuilder() {

    }

    public PolicyQuery buildObject(){
        return buildObject(PolicyQuery.DEFAULT_ELEMENT_NAME);
    }

    public PolicyQuery buildObject(String namespaceURI, String localName, String namespacePrefix) {
        return new PolicyQueryImpl(namespaceURI, localName, namespacePrefix);
    }

}
