/*
 * Checks CertificateValidator against throwaway CAs. A chain to a trusted certificate passes,
 * while a certificate from an unrelated CA and an expired certificate are refused. A certificate
 * that X509CertificateCreator signs from a CSR also validates. Each test makes its own keys, so
 * the tests share nothing.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Test;

import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.certificate.X509CertificateCreator;

public class CertificateValidatorTest {

	@Test
	public void trustedAcceptedUntrustedAndExpiredRejected() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA");
		TestPki host = ca.issue("CN=host.test");
		// old was valid from ten days ago until one day ago. It is therefore expired now even
		// though its chain and trust are fine, and the failure must be CertificateExpiredException
		// in particular.
		TestPki old = ca.issue("CN=old.test", new Date(System.currentTimeMillis() - 10 * TestPki.DAY),
				new Date(System.currentTimeMillis() - TestPki.DAY));
		// The trust store holds the end certificates host and old, not the CA.
		KeyStore trust = TestPki.trustStore(host.cert, old.cert);
		CertificateValidator v = new CertificateValidator();

		v.validate(trust, new X509Certificate[] { host.cert, ca.cert }, true);
		try {
			// This certificate has the same subject as host but comes from another CA, so it is
			// not trusted; any CertificateException satisfies the test.
			v.validate(trust, new X509Certificate[] { TestPki.ca("CN=Stranger").issue("CN=host.test").cert }, true);
			fail("untrusted certificate accepted");
		} catch (CertificateException expected) {
		}
		try {
			v.validate(trust, new X509Certificate[] { old.cert, ca.cert }, true);
			fail("expired certificate accepted");
		} catch (CertificateExpiredException expected) {
		}
	}

	/**
	 * a CSR (with its attribute set, empty as most tools write it) signed by the CA: the certificate has the requested
	 * subject and key, is issued by the CA and validates
	 */
	@Test
	public void csrSignedByTheCa() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA");
		KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
		// The request's attribute set is an empty DERSet, and it is signed with SHA256withRSA
		// through the BC provider.
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest("SHA256withRSA", new X500Principal("CN=csr.test"), kp.getPublic(), new DERSet(),
				kp.getPrivate(), "BC");
		// The certificate is valid from one day back to one day ahead, with serial 4711. The
		// checks that follow prove it is signed by the CA key and carries the requested subject
		// and public key.
		X509Certificate cert = X509CertificateCreator.signCSR(ca.cert, ca.keys.getPrivate(), csr, new Date(System.currentTimeMillis() - TestPki.DAY),
				new Date(System.currentTimeMillis() + TestPki.DAY), 4711, false);
		cert.verify(ca.cert.getPublicKey());
		assertEquals(new X500Principal("CN=csr.test"), cert.getSubjectX500Principal());
		assertEquals(kp.getPublic(), cert.getPublicKey());
		new CertificateValidator().validate(TestPki.trustStore(cert), new X509Certificate[] { cert, ca.cert }, true);
	}
}
