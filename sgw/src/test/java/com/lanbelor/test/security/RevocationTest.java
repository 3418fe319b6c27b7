/*
 * Builds a CA whose HTTP server publishes a CRL, issues two certificates pointing at it and
 * revokes one before switching revocation checks on. It then expects CertificateValidator to
 * accept the good chain and to reject the revoked one on two calls in a row.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.lanbelor.security.certificate.CertificateValidator;
import com.sun.net.httpserver.HttpServer;

/** revocation check against the CA's CRL (from the certificate's distribution point); HttpsClientTest takes the OCSP path */
public class RevocationTest {

	private final Set<BigInteger> revoked = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private TestPki ca, good, bad;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestPki.configTrustStore();
		ca = TestPki.ca("CN=Test CA");
		// The server starts before the certificates are issued because their distribution point
		// URL needs its port.
		server = ca.revocationServer(revoked);
		String url = "http://localhost:" + server.getAddress().getPort();
		good = ca.issueRevocable("CN=good.test", url);
		bad = ca.issueRevocable("CN=revoked.test", url);
		revoked.add(bad.cert.getSerialNumber());
		// Checks are enabled last, after the revoked set is filled; tearDown turns them off
		// because the configuration is shared with other tests.
		TestPki.revocationChecks(true);
	}

	@After
	public void tearDown() throws Exception {
		TestPki.revocationChecks(false);
		server.stop(0);
	}

	@Test
	public void pathValidationWithTheCrlOfTheDistributionPoint() throws Exception {
		CertificateValidator v = new CertificateValidator();
		v.setCertificates(new X509Certificate[] { good.cert, ca.cert });
		v.validate(true);
		v = new CertificateValidator();
		v.setCertificates(new X509Certificate[] { bad.cert, ca.cert });
		// the second time the validator takes the CRL from its cache
		for (int i = 0; i < 2; i++) {
			try {
				v.validate(true);
				fail("revoked certificate accepted");
			} catch (CertPathValidatorException expected) {
			}
		}
	}
}
