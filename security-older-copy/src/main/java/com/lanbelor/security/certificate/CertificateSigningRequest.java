/*
 * Builds a PKCS#10 request in one static call: the e-mail is wrapped as an rfc822Name alternative
 * name, packed into a non-critical extension, then into an extensionRequest attribute, and the
 * request is signed through the BC provider. The public key goes into the request and the private
 * key signs it.
 */
package com.lanbelor.security.certificate;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.SignatureException;
import java.util.Vector;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Creates a PKCS#10 request (SHA256withRSA) for a subject DN ("C=IT/ST=.../CN=..." or comma
 * form) with the subject alternative name as e-mail (rfc822Name).
 */
public class CertificateSigningRequest {

	public static PKCS10CertificationRequest generateRequest(KeyPair pair, String subjectDN, String subjectAltName)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, java.io.IOException {
		// The BC provider must be registered before the "BC" name is used below. addProvider does
		// not add a provider with the same name a second time, so repeated calls do not stack
		// copies.
		Security.addProvider(new BouncyCastleProvider());
		// The two vectors are parallel. X509Extensions pairs the OID at index i with the extension
		// at index i.
		Vector<org.bouncycastle.asn1.ASN1ObjectIdentifier> oids = new Vector<org.bouncycastle.asn1.ASN1ObjectIdentifier>();
		Vector<X509Extension> values = new Vector<X509Extension>();
		oids.add(X509Extension.subjectAlternativeName);
		values.add(new X509Extension(false, new org.bouncycastle.asn1.DEROctetString(
				new GeneralNames(new GeneralName(GeneralName.rfc822Name, subjectAltName)))));
		// The extensionRequest attribute asks the CA to copy these extensions into the issued
		// certificate.
		Attribute attribute = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
				new DERSet(new X509Extensions(oids, values)));
		// The slash form is turned into comma form, so "C=IT/ST=Roma/CN=a" becomes
		// "C=IT,ST=Roma,CN=a".
		return new PKCS10CertificationRequest("SHA256withRSA", new X509Name(subjectDN.replace('/', ',')), pair.getPublic(),
				new DERSet(attribute), pair.getPrivate(), "BC");
	}
}
