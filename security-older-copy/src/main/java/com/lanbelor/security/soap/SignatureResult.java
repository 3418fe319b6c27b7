/*
 * Carries the data from a signature: raw signature bytes, the signer's X.509 certificate and a
 * principal. Each is set and read independently, and nothing checks that they agree. Note that
 * setX509Certificate pairs with getCertificate.
 */
package com.lanbelor.security.soap;

import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * Basic class used for returning signature data, easily extendible.
 * 
 */
public class SignatureResult {
	/**
	 * The array reference is stored and returned as is.
	 */
	private byte[] signatureValue;
	private X509Certificate certificate;
	private Principal principal;
	
	public void setPrincipal(Principal tagPrincipal) {
		this.principal = tagPrincipal;
	}
	
	public void setX509Certificate(X509Certificate tagX509Certificate) {
		this.certificate = tagX509Certificate;
	}
	
	public void setSignatureValue(byte[] tagSignatureValue) {
		this.signatureValue = tagSignatureValue;
	}
	public byte[] getSignatureValue() {
		return signatureValue;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public Principal getPrincipal() {
		return principal;
	}
}
