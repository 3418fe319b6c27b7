/*
 * Tests CertificateValidator against certificate and CRL fixtures read through CertificateReader
 * and CRLReader. Each test builds its own validator and gives it a chain, a CRL or both. It then
 * calls validate or isRevoked. A test passes when that call returns, or, for the two tests that
 * expect CertPathValidatorException, when that exception escapes. The first four tests read
 * classpath fixtures through getInputStream. The last two read key stores and a CRL from absolute
 * filesystem paths, so they run only where those files exist.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.pki.ca.crl.CRLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.bouncycastle.x509.util.StreamParsingException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateValidatorTest extends TestTools {

	/**
	 * Created anew for every test in setUp. Its debug output is visible because the class setup
	 * attached a console appender to the root logger.
	 */
	Logger l;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Runs once per class. configure adds a console appender to the root log4j logger.
		BasicConfigurator.configure();
	}

	@Before
	public void setUp() throws Exception {
		l = Logger.getLogger(CertificateValidatorTest.class);
	}

	@Test
	public void testX509CertificateValidation() throws CertificateException,
			IOException, NoSuchProviderException, InvalidKeyException,
			KeyStoreException, NoSuchAlgorithmException, SignatureException,
			InvalidAlgorithmParameterException, CertPathValidatorException {
		X509Certificate cacert = CertificateReader
				.readX509(getInputStream("testData/acacert.der"));
		X509Certificate mascanc = CertificateReader
				.readX509(getInputStream("testData/newhost.pem.der"));
		// Every chain here is filled the same way: the certificate from newhost.pem.der at index 0
		// and the one from acacert.der at index 1.
		X509Certificate[] chain = new X509Certificate[2];
		chain[1] = cacert;
		chain[0] = mascanc;

		CertificateValidator v = new CertificateValidator();
		v.setCertificates(chain);
		// No assertion follows, so the test passes whenever validate returns without throwing. The
		// depth is only printed.
		v.validate(true);
		System.out.println("Got a CA Chain of depth " + v.getCaPathDepth());
	}

	@Test
	public void testValidateSelfSigned() throws CertificateException,
			IOException, NoSuchProviderException, InvalidKeyException,
			KeyStoreException, NoSuchAlgorithmException, SignatureException,
			InvalidAlgorithmParameterException, CertPathValidatorException {

		X509Certificate cacert = CertificateReader
				.readX509(getInputStream("testData/acacert.der"));

		CertificateValidator v = new CertificateValidator();
		// The single-certificate setter is used, so validate runs on acacert.der alone.
		v.setCertificate(cacert);
		v.validate(true);
		System.out.println("Got a CA Chain of depth: " + v.getCaPathDepth());
	}

	@Test(expected = CertPathValidatorException.class)
	public void testValidateWithCRL() throws IOException,
			StreamParsingException, GeneralSecurityException {

		X509Certificate host2 = CertificateReader
				.readX509(getInputStream("testData/newhost.pem.der"));
		X509CRL crl = CRLReader
				.readX509CRL(getInputStream("testData/newdemoCA-crl.pem.der"));

		X509Certificate cacert = CertificateReader
				.readX509(getInputStream("testData/acacert.der"));
		X509Certificate[] chain = new X509Certificate[2];
		chain[1] = cacert;
		chain[0] = host2;

		CertificateValidator v = new CertificateValidator();
		v.setCrl(crl);
		v.setCertificates(chain);
		// verify throws if the CRL was not signed by this key. That exception is not a
		// CertPathValidatorException, so the test would then fail. Only a rejection raised inside
		// validate satisfies the expected clause.
		crl.verify(cacert.getPublicKey());
		try {
			// throws CertPathValidatorException
			l.debug("Certification Authority Subject DN: "
					+ cacert.getSubjectDN().getName());
			l.debug("CRL Issuer DN                     : "
					+ crl.getIssuerDN().getName());
			v.validate(true);
		} catch (CertPathValidatorException e) {
			// The stack trace is printed and the same exception is rethrown, so JUnit still sees
			// the expected type.
			e.printStackTrace();
			throw e;
		}

	}

	@Test(expected = CertPathValidatorException.class)
	public void testIsRevoked() throws CertificateException, IOException,
			NoSuchProviderException, StreamParsingException,
			CertPathValidatorException, InvalidKeyException, CRLException,
			NoSuchAlgorithmException, SignatureException {

		X509Certificate host2 = CertificateReader
				.readX509(getInputStream("testData/newhost.pem.der"));

		X509CRL crl = CRLReader
				.readX509CRL(getInputStream("testData/newdemoCA-crl.pem.der"));

		X509Certificate cacert = CertificateReader
				.readX509(getInputStream("testData/acacert.der"));
		X509Certificate[] chain = new X509Certificate[2];
		chain[1] = cacert;
		chain[0] = host2;
		CertificateValidator v = new CertificateValidator();
		try {
			// A CertPathValidatorException from either call passes the test. If the first call
			// throws, the second never runs.
			v.isRevoked(cacert, cacert, crl);
			v.isRevoked(host2, cacert, crl);
		} catch (CertPathValidatorException e) {
			l.error(e);
			throw e;
		}
	}

	@Test
	public void testIsRevokedCATCrl() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException, StreamParsingException,
			NoSuchProviderException, InvalidKeyException, CRLException,
			SignatureException, InvalidAlgorithmParameterException,
			CertPathValidatorException {

		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream ksIn = new FileInputStream(new File(
				"/opt/jboss/server/spirit/conf/ehr_client_keystore.jks"));
		try {
			// The finally block closes the stream even when load fails, for example on a wrong
			// password or a corrupt file.
			ks.load(ksIn, "spirit".toCharArray());
		} finally {
			ksIn.close();
		}

		KeyStore ts = KeyStore.getInstance("JKS");
		FileInputStream tsIn = new FileInputStream(new File("/opt/jboss/server/spirit/conf/truststoreEU.jks"));
		try {
			ts.load(tsIn, "spirit".toCharArray());
		} finally {
			tsIn.close();
		}

		// getCertificate returns null when the alias is absent, and that null would then reach
		// isRevoked as the second argument.
		X509Certificate cacert = (X509Certificate) ts.getCertificate("ca");

		X509CRL crl = CRLReader
				.readX509CRL("/opt/jboss/server/spirit/conf/cacrl.crl");

		l.debug("CRL issuer: " + crl.getIssuerDN());

		// getCertificateChain returns null if the alias does not exist or holds no chain, and the
		// length read below would then throw NullPointerException.
		Certificate[] chainAsCert = ks
				.getCertificateChain("ehr");
		X509Certificate[] chain = new X509Certificate[chainAsCert.length];
		// A non-X.509 entry throws ClassCastException here. The copy keeps the key store's order,
		// in which index 0 is the entry's own certificate.
		for (int i = 0; i < chainAsCert.length; i++) {
			chain[i] = (X509Certificate) chainAsCert[i];
		}

		CertificateValidator v = new CertificateValidator();
		// Only the entry's own certificate is checked against the CRL. The test passes if
		// isRevoked returns without throwing.
		v.isRevoked(chain[0], cacert, crl);
	}

	@Test
	public void testCRLCAT() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			FileNotFoundException, IOException, StreamParsingException,
			NoSuchProviderException, InvalidKeyException, SignatureException,
			InvalidAlgorithmParameterException, CertPathValidatorException {

		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream ksIn = new FileInputStream(new File(
				"/opt/jboss/server/spirit/conf/ehr_client_keystore.jks"));
		try {
			ks.load(ksIn, "spirit".toCharArray());
		} finally {
			ksIn.close();
		}

		KeyStore ts = KeyStore.getInstance("JKS");
		FileInputStream tsIn = new FileInputStream(new File("/opt/jboss/server/spirit/conf/truststoreEU.jks"));
		try {
			ts.load(tsIn, "spirit".toCharArray());
		} finally {
			tsIn.close();
		}

		X509CRL crl = CRLReader
				.readX509CRL("/opt/jboss/server/spirit/conf/cacrl.crl");

		l.debug("CRL issuer: " + crl.getIssuerDN());

		Certificate[] chainAsCert = ks
				.getCertificateChain("ehr");
		X509Certificate[] chain = new X509Certificate[chainAsCert.length];
		for (int i = 0; i < chainAsCert.length; i++) {
			chain[i] = (X509Certificate) chainAsCert[i];
		}

		CertificateValidator v = new CertificateValidator();
		v.setCertificates(chain);
		v.setCrl(crl);
		// The whole chain from the key store goes through validate with the CRL attached.
		// Returning without an exception is the pass condition.
		v.validate(true);
	}

}
