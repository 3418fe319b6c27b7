package com.lanbelor.test.security;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys and certificates made for the security tests (a CA and certificates it issues). */
public class TestPki {

	public static final long DAY = 24L * 3600 * 1000;

	public final KeyPair keys;
	public final X509Certificate cert;

	private TestPki(KeyPair keys, X509Certificate cert) {
		this.keys = keys;
		this.cert = cert;
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** a self-signed CA */
	public static TestPki ca(String dn) throws Exception {
		KeyPair kp = rsa();
		return new TestPki(kp, build(dn, kp, new X500Principal(dn), kp.getPrivate(), new Date(System.currentTimeMillis() - DAY),
				new Date(System.currentTimeMillis() + DAY), true));
	}

	/** a certificate issued by this CA, valid in [from, to] */
	public TestPki issue(String dn, Date from, Date to) throws Exception {
		KeyPair kp = rsa();
		return new TestPki(kp, build(dn, kp, cert.getSubjectX500Principal(), keys.getPrivate(), from, to, false));
	}

	public TestPki issue(String dn) throws Exception {
		return issue(dn, new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + DAY));
	}

	private static X509Certificate build(String dn, KeyPair kp, X500Principal issuer, PrivateKey signer, Date from, Date to, boolean ca)
			throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer,
				BigInteger.valueOf(System.nanoTime()), from, to, new X500Principal(dn), kp.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/** a JKS holding this key under "key" with the chain up to the given CAs */
	public KeyStore keyStore(String pwd, X509Certificate... cas) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		Certificate[] chain = new Certificate[cas.length + 1];
		chain[0] = cert;
		System.arraycopy(cas, 0, chain, 1, cas.length);
		ks.setKeyEntry("key", keys.getPrivate(), pwd.toCharArray(), chain);
		return ks;
	}

	/**
	 * Writes the given certificates as the trust store of the GenericSecurity configuration (file
	 * named by the system property sgw.security.truststore, set here if the build did not set it).
	 */
	public static void configTrustStore(X509Certificate... certs) throws Exception {
		if (System.getProperty("sgw.security.truststore") == null) {
			System.setProperty("sgw.security.truststore", new java.io.File(System.getProperty("java.io.tmpdir"), "sgw-test-truststore.jks").getPath());
			System.setProperty("sgw.security.truststorePassword", "changeit");
		}
		try (java.io.OutputStream out = new java.io.FileOutputStream(System.getProperty("sgw.security.truststore"))) {
			trustStore(certs).store(out, System.getProperty("sgw.security.truststorePassword").toCharArray());
		}
	}

	/** a JKS trusting the given certificates */
	public static KeyStore trustStore(X509Certificate... certs) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		for (int i = 0; i < certs.length; i++)
			ks.setCertificateEntry("t" + i, certs[i]);
		return ks;
	}
}
