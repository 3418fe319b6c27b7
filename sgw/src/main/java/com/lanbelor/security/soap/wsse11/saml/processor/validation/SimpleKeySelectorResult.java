/*
 * KeySelectorResult wrapper around one certificate: the key it reports is that certificate's
 * public key, and the certificate itself stays readable so callers can tell which trusted entry
 * matched.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.Key;
import java.security.cert.X509Certificate;

import javax.xml.crypto.KeySelectorResult;

public class SimpleKeySelectorResult implements KeySelectorResult {
	
	private X509Certificate certificate;
	
	public SimpleKeySelectorResult(X509Certificate certificate)
	{
		this.certificate=certificate;
	}
	
	@Override
	public Key getKey()
	{
		return certificate.getPublicKey();
	}
	
	/**
	 * @return the certificate
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}


}
