/*
 * Mutable holder for a certificate's serial number, issuer and subject. Each field stays null
 * until its setter is called, and the setters store the given references without any checks.
 */
package com.lanbelor.security.cryptographie.den;

import java.math.BigInteger;
import java.security.Principal;

public class RidCertificateInfo {

	private BigInteger serialNumber;
	private Principal issuer;
	private Principal subject;
	
	public BigInteger getSerialNumber() {
		return serialNumber;
	}
	public Principal getIssuer() {
		return issuer;
	}
	public Principal getSubject() {
		return subject;
	}
	public void setSubject(Principal subjectDN) {
		this.subject = subjectDN;
	}
	public void setIssuer(Principal issuerDN) {
		this.issuer = issuerDN;
	}
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	
}
