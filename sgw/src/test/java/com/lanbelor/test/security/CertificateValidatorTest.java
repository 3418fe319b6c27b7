package com.lanbelor.test.security;

import static org.junit.Assert.fail;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Test;

import com.lanbelor.security.certificate.CertificateValidator;

public class CertificateValidatorTest {

	@Test
	public void trustedAcceptedUntrustedAndExpiredRejected() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA");
		TestPki host = ca.issue("CN=host.test");
		TestPki old = ca.issue("CN=old.test", new Date(System.currentTimeMillis() - 10 * TestPki.DAY),
				new Date(System.currentTimeMillis() - TestPki.DAY));
		KeyStore trust = TestPki.trustStore(host.cert, old.cert);
		CertificateValidator v = new CertificateValidator();

		v.validate(trust, new X509Certificate[] { host.cert, ca.cert }, true);
		try {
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
}
