/*
 * Exercises certificate issuance and revocation end to end: a self-signed CA is created, host
 * certificates are signed from generated CSRs, and CertificateValidator checks chains with and
 * without a revocation list. The single test passes only when a CertPathValidatorException
 * escapes, which the validate call against the CRL revoking serial 51 is expected to raise. The
 * validator v is reused throughout, so each setCertificates call replaces the chain that the next
 * validate checks. The logger l is fetched before each test, after log4j gets its basic
 * configuration once per class.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateSigningRequest;
import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.certificate.CertificateWriter;
import com.lanbelor.security.certificate.RevocationList;
import com.lanbelor.security.certificate.X509CertificateCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.X509CRLParser;
import org.bouncycastle.x509.util.StreamParsingException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CRLTest {

	Logger l;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Runs once per class so log4j has a console appender before any logger in the tests is
		// used.
		BasicConfigurator.configure();
	}

	@Before
	public void setUp() throws Exception {
		l = Logger.getLogger(CRLTest.class);
	}

	@SuppressWarnings("deprecation")
	@Test(expected = CertPathValidatorException.class)
	public void testCreateCRL() throws InvalidKeyException,
			NoSuchProviderException, SecurityException, SignatureException,
			IllegalStateException, NoSuchAlgorithmException,
			CertificateException, KeyStoreException, CertPathValidatorException,
			InvalidAlgorithmParameterException, CRLException, IOException {

		// The CA key is 2048-bit RSA; its private half signs every host certificate and both
		// revocation lists below.
		final KeyPair rootPair = X509CertificateCreator
				.generateRSAKeyPair(2048);
		Date notBefore = new Date(System.currentTimeMillis());
		// Certificates are valid from now until 50,000 ms later, so every validate call in this
		// test has to run within about 50 seconds of this line.
		Date notAfter = new Date(System.currentTimeMillis() + 50000);

		X509CertificateCreator caCertCreator = new X509CertificateCreator();

		final X509Certificate cacert = caCertCreator.generateSelfSignedCA(
				"C=IT/ST=Italia/L=Firenze/O=Example University/OU=Example Department/CN=Centro di Calcolo/emailAddress=ca-admin@university.example",
				notBefore, notAfter, rootPair, "owner@ca.example",
				"http://www.university.example/crl.pem", "md5WithRSAEncryption");

		CertificateValidator v = new CertificateValidator();

		v.setCertificates(new X509Certificate[] { cacert });
		v.validate(true);

		l.info("CA Depth: " + v.getCaPathDepth());

		String requestSubjectDN = "C=IT/ST=Italia/L=Firenze/O=Example University/OU=Example Department/CN=pb.university.example/emailAddress=ca-admin@university.example";
		String requestSAN = "host-admin@university.example";
		final KeyPair pair = X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest req = CertificateSigningRequest
				.generateRequest(pair, requestSubjectDN, requestSAN);

		// Checks the CSR's own signature with the provider named BC before signing; a bad request
		// ends the test with IllegalArgumentException, which fails it because a different
		// exception is expected.
		if (!req.verify("BC"))
			throw new IllegalArgumentException("The request is NOT valid");

		// Serial 50 is issued here, while hostCert1 and hostCert2 get 51 and 52; those serials are
		// what the revocation lists below refer to.
		final X509Certificate hostCert = X509CertificateCreator.signCSR(cacert,
				rootPair.getPrivate(), req, notBefore, notAfter,
				50L, false);

		// Throws if hostCert was not signed with the CA's private key.
		hostCert.verify(cacert.getPublicKey());

		String requestSubjectDN1 = "C=IT/ST=Italia/L=Firenze/O=Example University/OU=Example Department/CN=pb1.university.example/emailAddress=ca-admin@university.example";
		String requestSAN1 = "host-admin@university.example";
		final KeyPair pair1 = X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest req1 = CertificateSigningRequest
				.generateRequest(pair1, requestSubjectDN1, requestSAN1);

		if (!req1.verify("BC"))
			throw new IllegalArgumentException("The request is NOT valid");

		final X509Certificate hostCert1 = X509CertificateCreator.signCSR(
				cacert, rootPair.getPrivate(), req1, notBefore, notAfter,
				51L, false);

		// The chain is ordered leaf first, then the CA.
		v.setCertificates(new X509Certificate[] { hostCert1, cacert });
		v.validate(true);

		l.info("hostcertificate1: " + v.getCaPathDepth());

		String requestSubjectDN2 = "C=IT/ST=Italia/L=Firenze/O=Example University/OU=Example Department/CN=pb2.university.example/emailAddress=ca-admin@university.example";
		String requestSAN2 = "host-admin@university.example";
		final KeyPair pair2 = X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest req2 = CertificateSigningRequest
				.generateRequest(pair2, requestSubjectDN2, requestSAN2);

		if (!req2.verify("BC"))
			throw new IllegalArgumentException("The request is NOT valid");

		final X509Certificate hostCert2 = X509CertificateCreator.signCSR(
				cacert, rootPair.getPrivate(), req2, notBefore, notAfter,
				52L, false);

		// The CRL's next update is 50,000,000 ms ahead, about 13.9 hours.
		Date nextUpdate = new Date(System.currentTimeMillis() + 50000000);
		// Revokes serial 51, the serial given to hostCert1, with the list signed by the CA key.
		X509CRL crl = RevocationList.createCRL(nextUpdate, cacert,
				rootPair.getPrivate(), BigInteger.valueOf(51), 9);
		File crlFile = File.createTempFile("junit-crl", ".pem");
		CertificateWriter.writeCRL(crlFile, crl);

		// hostCert1 (serial 51) is validated against a CRL revoking serial 51
		v.setCertificates(new X509Certificate[] { hostCert1, cacert });
		v.setCrl(crl);
		v.validate(true);
		// Printed only if the validation above returns without throwing.
		System.err.println("NON DEVO VENIRE QUI");

		l.info("Certifcate path depth: " + v.getCaPathDepth());

		// Builds an updated list from crl, passing serial 52, the serial of hostCert2.
		X509CRL crlUpdated = RevocationList.updateCRL(nextUpdate, cacert,
				rootPair.getPrivate(), crl, BigInteger.valueOf(52), 10, 2);

		File crlFile1 = File.createTempFile("junit-crl", ".pem");
		CertificateWriter.writeCRL(crlFile1, crlUpdated);
		X509CRLParser parser = new X509CRLParser();
		// Reads the written PEM file back with the Bouncy Castle parser to confirm it parses as a
		// CRL.
		parser.engineInit(new FileInputStream(crlFile1));
		try {
			X509CRL crlParsed = (X509CRL) parser.engineRead();
			l.info("Got a CRL from " + crlFile1.getAbsolutePath() + " "
					+ crlParsed.getIssuerDN().getName());
		} catch (StreamParsingException e) {
			// A parse failure is only printed, so it does not fail the test by itself.
			e.printStackTrace();
		}
		v.setCertificates(new X509Certificate[] { hostCert2, cacert });
		// Here the CRL is supplied by file path rather than as an object.
		v.setCrlFile(crlFile1.getAbsolutePath());
		v.validate(true);
		l.info("Depth:  " + v.getCaPathDepth());

	}
}
