/*
 * Builds version-2 CRLs signed with the CA key through BC. A shared helper sets the issuer, update
 * times, algorithm, and the authority-key-identifier and CRL-number extensions. createCRL then
 * revokes one serial, and updateCRL first copies an earlier CRL's entries. Each new entry's
 * revocation date is the time of the call.
 */
package com.lanbelor.security.certificate;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;

/**
 * Creates and updates the CRL of a CA (SHA256withRSA).
 */
public class RevocationList {

	/**
	 * A CRL (number 1) revoking the given serial with the given reason code.
	 */
	public static X509CRL createCRL(Date nextUpdate, X509Certificate caCert, PrivateKey caKey, BigInteger revokedSerial, int reason)
			throws InvalidKeyException, NoSuchProviderException, SignatureException, NoSuchAlgorithmException, CRLException,
			CertificateException {
		// The CRL number is fixed at 1, so later lists go through updateCRL with larger numbers,
		// such as 2 and then 3.
		X509V2CRLGenerator gen = generator(nextUpdate, caCert, 1);
		gen.addCRLEntry(revokedSerial, new Date(), reason);
		return gen.generate(caKey, "BC");
	}

	/**
	 * The previous CRL's entries plus the given serial, as CRL number crlNumber.
	 */
	public static X509CRL updateCRL(Date nextUpdate, X509Certificate caCert, PrivateKey caKey, X509CRL previous,
			BigInteger revokedSerial, int reason, int crlNumber) throws InvalidKeyException, NoSuchProviderException,
			SignatureException, NoSuchAlgorithmException, CRLException, CertificateException {
		X509V2CRLGenerator gen = generator(nextUpdate, caCert, crlNumber);
		// The previous entries come first, so the new CRL lists them plus revokedSerial.
		gen.addCRL(previous);
		gen.addCRLEntry(revokedSerial, new Date(), reason);
		return gen.generate(caKey, "BC");
	}

	private static X509V2CRLGenerator generator(Date nextUpdate, X509Certificate caCert, int crlNumber) throws CertificateException {
		// Generation later names "BC", so the provider is registered here.
		Security.addProvider(new BouncyCastleProvider());
		X509V2CRLGenerator gen = new X509V2CRLGenerator();
		// The issuer is the CA's subject, which lets verifiers match the CRL to certificates the
		// CA issued.
		gen.setIssuerDN(caCert.getSubjectX500Principal());
		gen.setThisUpdate(new Date());
		gen.setNextUpdate(nextUpdate);
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		// The key identifier taken from caCert lets verifiers choose the CA key that checks the
		// signature.
		gen.addExtension(X509Extensions.AuthorityKeyIdentifier, false, new AuthorityKeyIdentifierStructure(caCert));
		gen.addExtension(X509Extensions.CRLNumber, false, new CRLNumber(BigInteger.valueOf(crlNumber)));
		return gen;
	}
}
