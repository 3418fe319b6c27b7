/*
 * Builds a small in-memory RSA PKI for the tests: self-signed CAs and the end-entity certificates
 * they sign, which can point at a CRL distribution point and an OCSP responder. A local HTTP
 * server answers both from a mutable set of revoked serials. Each instance pairs a key pair with
 * its certificate and exports them as JKS key or trust stores. Two static helpers write the trust
 * store file the security configuration reads and switch its CRL and OCSP checks; both change
 * process-wide state that callers must reset.
 */
package com.lanbelor.test.security;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Keys and certificates made for the security tests (a CA and certificates it issues). */
public class TestPki {

	/**
	 * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; default validity runs from one day
	 * before creation to one day after.
	 */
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
		// Issuer equals subject and the certificate is signed with its own private key, with the
		// CA flag set in basic constraints.
		return new TestPki(kp, build(dn, kp, new X500Principal(dn), kp.getPrivate(), new Date(System.currentTimeMillis() - DAY),
				new Date(System.currentTimeMillis() + DAY), true));
	}

	/** a certificate issued by this CA, valid in [from, to] */
	public TestPki issue(String dn, Date from, Date to) throws Exception {
		KeyPair kp = rsa();
		// The issuer name comes from this CA's certificate and the signature from its key, so the
		// result chains to this CA.
		return new TestPki(kp, build(dn, kp, cert.getSubjectX500Principal(), keys.getPrivate(), from, to, false));
	}

	public TestPki issue(String dn) throws Exception {
		return issue(dn, new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + DAY));
	}

	/** a certificate issued by this CA naming baseUrl/crl as its CRL distribution point and baseUrl/ocsp as its OCSP responder */
	public TestPki issueRevocable(String dn, String baseUrl) throws Exception {
		KeyPair kp = rsa();
		GeneralName crl = new GeneralName(GeneralName.uniformResourceIdentifier, baseUrl + "/crl");
		return new TestPki(kp, build(dn, kp, cert.getSubjectX500Principal(), keys.getPrivate(), new Date(System.currentTimeMillis() - DAY),
				new Date(System.currentTimeMillis() + DAY), false,
				new Extension(Extension.cRLDistributionPoints, false, new DEROctetString(new CRLDistPoint(new DistributionPoint[] {
						new DistributionPoint(new DistributionPointName(new GeneralNames(crl)), null, null) }))),
				new Extension(Extension.authorityInfoAccess, false, new DEROctetString(new AuthorityInformationAccess(
						X509ObjectIdentifiers.ocspAccessMethod, new GeneralName(GeneralName.uniformResourceIdentifier, baseUrl + "/ocsp"))))));
	}

	/**
	 * Starts an HTTP server on a free localhost port that answers for this CA: /crl with its CRL listing the revoked
	 * serial numbers, /ocsp with an OCSP response (good, or revoked for those serial numbers) signed by the CA.
	 */
	public HttpServer revocationServer(Set<BigInteger> revoked) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The name is rebuilt from the certificate's DER encoding, so the CRL issuer and the OCSP
		// responder ID carry the same bytes as the issuer field of the issued certificates.
		X500Name name = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
		server.createContext("/crl", x -> {
			try {
				// The CRL is rebuilt on every request from the current set, so serials added later
				// appear in the next download. thisUpdate and revocation dates lie a minute back,
				// and nextUpdate a day ahead.
				X509v2CRLBuilder b = new X509v2CRLBuilder(name, new Date(System.currentTimeMillis() - 60000));
				b.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
				for (BigInteger serial : revoked)
					b.addCRLEntry(serial, new Date(System.currentTimeMillis() - 60000), CRLReason.keyCompromise);
				answer(x, "application/pkix-crl", b.build(signer).getEncoded());
			} catch (Exception e) {
				// Any failure while building answers 500 with no body.
				x.sendResponseHeaders(500, -1);
			}
		});
		server.createContext("/ocsp", x -> {
			try {
				OCSPReq req = new OCSPReq(IOUtils.toByteArray(x.getRequestBody()));
				BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(name));
				// One response per requested certificate ID: revoked if its serial is in the set,
				// otherwise good, so serials never issued are also reported good.
				for (Req r : req.getRequestList())
					b.addResponse(r.getCertID(), revoked.contains(r.getCertID().getSerialNumber())
							? new RevokedStatus(new Date(System.currentTimeMillis() - 60000), CRLReason.keyCompromise)
							: CertificateStatus.GOOD);
				// A nonce in the request is copied into the response extensions, so a client that
				// sends one finds it echoed.
				if (req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce) != null)
					b.setResponseExtensions(new Extensions(req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce)));
				answer(x, "application/ocsp-response", new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
						b.build(signer, null, new Date())).getEncoded());
			} catch (Exception e) {
				x.sendResponseHeaders(500, -1);
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange x, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		// The declared length is the exact body size; closing the body stream in the try ends the
		// exchange.
		x.sendResponseHeaders(200, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private static X509Certificate build(String dn, KeyPair kp, X500Principal issuer, PrivateKey signer, Date from, Date to, boolean ca,
			Extension... extensions) throws Exception {
		// addProvider changes nothing when Bouncy Castle is already installed, so repeating it on
		// each build has no further effect.
		Security.addProvider(new BouncyCastleProvider());
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer,
				BigInteger.valueOf(System.nanoTime()), from, to, new X500Principal(dn), kp.getPublic());
		// Basic constraints are always added and marked critical, with the CA flag taken from the
		// ca argument.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		for (Extension e : extensions)
			b.addExtension(e.getExtnId(), e.isCritical(), e.getParsedValue());
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/** a JKS holding this key under "key" with the chain up to the given CAs */
	public KeyStore keyStore(String pwd, X509Certificate... cas) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// The chain holds this certificate first and the given CAs after it; for example, one CA
		// gives a chain of two.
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
		// Both properties are set together only when the path is missing, so a preset path needs
		// its password property too, which the store call below reads.
		if (System.getProperty("sgw.security.truststore") == null) {
			System.setProperty("sgw.security.truststore", new java.io.File(System.getProperty("java.io.tmpdir"), "sgw-test-truststore.jks").getPath());
			System.setProperty("sgw.security.truststorePassword", "changeit");
		}
		try (java.io.OutputStream out = new java.io.FileOutputStream(System.getProperty("sgw.security.truststore"))) {
			// With no certificates this writes an empty trust store, which is what callers of
			// configTrustStore() with no arguments get.
			trustStore(certs).store(out, System.getProperty("sgw.security.truststorePassword").toCharArray());
		}
	}

	/** switches the CRL and OCSP checks of the GenericSecurity configuration on or off (attribute "verify") */
	public static void revocationChecks(boolean on) throws Exception {
		GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
		// The CRL and OCSP configuration objects get the same value, and afterInitCS runs on each
		// after its attribute changes.
		for (Object o : new Object[] { conf.getCRLVerification(), conf.getOCSPVerification() }) {
			((COB) o).setAttribute("verify", String.valueOf(on));
			((COB) o).afterInitCS();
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
