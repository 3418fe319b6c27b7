/*
 * Plain holder pairing a private key with a certificate list; the setters store the given
 * references unchecked, so later changes to the caller's list show through getCertificate.
 */
package com.lanbelor.security.junit.saml.validators;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A private key with its certificate chain.
 */
public class CertificateContainer {
    private PrivateKey privateKey;
    private List<X509Certificate> certificate;

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public List<X509Certificate> getCertificate() {
        return certificate;
    }

    public void setCertificate(List<X509Certificate> certificate) {
        this.certificate = certificate;
    }
}
