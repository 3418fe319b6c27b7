/*
 * Holds a SAML assertion as a DOM Document alongside the certificate that CertificateContainer
 * provides, so one helper call can return both together.
 */
package com.lanbelor.security.junit.saml.validators;

import org.w3c.dom.Document;

public class AssertionAndCertificateContainer extends CertificateContainer {
    private Document assertion;

    public void setAssertion(Document assertion) {
        this.assertion = assertion;
    }

    public Document getAssertion() {
        return assertion;
    }

}
