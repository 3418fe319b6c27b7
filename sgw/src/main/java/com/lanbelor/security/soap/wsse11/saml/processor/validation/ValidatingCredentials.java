/*
 * Holds the trusted certificate that ValidationCredentialsExtractor matches from its array and
 * sets right after constructing this object.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.cert.X509Certificate;

/**
 * The trusted certificate that validates a signature.
 */
public class ValidatingCredentials {

	/**
	 * Null until setCertificate is called.
	 */
	private X509Certificate certificate;

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}
}
