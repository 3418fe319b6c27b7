/*
 * Holds the details gathered about a signature: four string fields set and read through plain
 * setters and getters, and three lists of issuer principals, certificates and serial numbers that
 * grow by one entry per add call. The getters hand out the live lists rather than copies, so a
 * caller's changes show up here. Nothing ties the three lists' lengths or order to each other.
 */
package com.lanbelor.security.signature.xml.dsg;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

import javax.security.auth.x500.X500Principal;

public class DSGSignatureResults {

	private String signatureId, target, purposeOfUse, signingTime;
	/**
	 * Filled by addSigningPrincipal and returned by getSigningPrincipals.
	 */
	private LinkedList<X500Principal> issuers=new LinkedList<X500Principal>();
	private LinkedList<X509Certificate> certificates = new LinkedList<X509Certificate>();
	private LinkedList<BigInteger> serials = new LinkedList<BigInteger>();

	public void addSerial(BigInteger serial) {
		this.serials.add(serial);
		
	}
	
	/**
	 * Returns the list itself, so callers can alter it.
	 */
	public LinkedList<BigInteger> getSerials() {
		return this.serials;
	}

	public void addSigningPrincipal(X500Principal princ) {
		this.issuers.add(princ);
	}

	public void addCertificate(X509Certificate cert) {
		this.certificates.add(cert);
	}

	public LinkedList<X509Certificate> getX509Certificates() {
		return this.certificates;
	}

	public LinkedList<X500Principal> getSigningPrincipals() {
		return this.issuers;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	/**
	 * Stored in the target field, which getTarget reads back.
	 */
	public void setTarget(String proptyTarget) {
		this.target = proptyTarget;		
	}

	public void setPurposeOfUse(String pou) {
		this.purposeOfUse = pou;		
	}

	public String getPurposeOfUse() {
		return purposeOfUse;
	}

	public String getTarget() {
		return target;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSigningTime(String st) {
		this.signingTime=st;
	}
	
	public String getSigningTime() {
		return this.signingTime;
	}

}
