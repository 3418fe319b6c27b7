/*
 * Starts short-lived HTTPS servers on localhost, each presenting a certificate made by TestPki,
 * and connects to them through an HttpsURLConnection using CustomSSLSocketFactory and
 * SpiritHostnameVerifier. The test expects a trusted, matching, unrevoked certificate to answer
 * 200. It expects three other cases to fail with an IOException: a wrong host name, a foreign CA,
 * and a serial that the CA's OCSP responder reports revoked. get builds a fresh server for each
 * certificate and stops it afterwards. sslConfig gives the client a trust store holding only the
 * test CA.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;
import com.lanbelor.security.ssl.SpiritHostnameVerifier;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** the HTTPS client set-up of the HL7 v3 client: CustomSSLSocketFactory and SpiritHostnameVerifier on an HttpsURLConnection */
public class HttpsClientTest {

	@Test
	public void trustedServerConnectsOthersRefused() throws Exception {
		TestPki.configTrustStore();
		TestPki ca = TestPki.ca("CN=Test CA");
		TestPki other = TestPki.ca("CN=Other CA");
		SSLConfig config = sslConfig(TestPki.trustStore(ca.cert));
		// A concurrent set, because the responder's handler thread reads it on every request while
		// the test adds to it; serials added after the responder starts still take effect.
		Set<BigInteger> revoked = Collections.newSetFromMap(new ConcurrentHashMap<>());
		HttpServer responder = ca.revocationServer(revoked);
		String url = "http://localhost:" + responder.getAddress().getPort();
		// Revocation checks sit in the shared security configuration, so they are on only for this
		// block; finally switches them off again and stops the responder.
		TestPki.revocationChecks(true);
		try {
			assertEquals(200, get(ca.issueRevocable("CN=localhost", url), ca, config));
			refused(ca.issueRevocable("CN=other.test", url), ca, config); // hostname mismatch
			refused(other.issue("CN=localhost"), other, config); // untrusted CA
			// revoked according to the CA's OCSP responder
			TestPki server = ca.issueRevocable("CN=localhost", url);
			revoked.add(server.cert.getSerialNumber());
			refused(server, ca, config);
		} finally {
			TestPki.revocationChecks(false);
			responder.stop(0);
		}
	}

	/**
	 * Any IOException, including a failed TLS handshake, counts as a refusal; a successful GET
	 * fails the test and names the certificate's subject.
	 */
	private static void refused(TestPki server, TestPki ca, SSLConfig config) throws Exception {
		try {
			get(server, ca, config);
			fail("connected to " + server.cert.getSubjectX500Principal());
		} catch (IOException expected) {
		}
	}

	/** GET on an HTTPS server on localhost with the given certificate, answer code */
	private static int get(TestPki server, TestPki ca, SSLConfig config) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(server.keyStore("pw", ca.cert), "pw".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null trust managers and random source leave the JSSE defaults; the key manager serves
		// the server key with the chain of server and CA certificates.
		ctx.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back from getAddress for the URL.
		HttpsServer s = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		s.createContext("/", x -> {
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		s.start();
		try {
			HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + s.getAddress().getPort() + "/").openConnection();
			c.setSSLSocketFactory(new CustomSSLSocketFactory(config));
			c.setHostnameVerifier(new SpiritHostnameVerifier(null));
			return c.getResponseCode();
		} finally {
			s.stop(0);
		}
	}

	/**
	 * The trust store is serialized once with password "pw". Each trustStoreBytes call wraps a
	 * fresh copy of those bytes, so a reader that drains one buffer leaves the next one full.
	 */
	private static SSLConfig sslConfig(KeyStore trust) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		trust.store(out, "pw".toCharArray());
		return new SSLConfig() {
			public String tlsVersion() {
				return "TLSv1.2";
			}

			public List<String> cipherSuites() {
				return Collections.emptyList();
			}

			public KeyStoreCfg keyStore() {
				return null;
			}

			public TrustStore trustStore() {
				return new TrustStore() {
					public ByteBuffer trustStoreBytes() {
						return ByteBuffer.wrap(out.toByteArray());
					}

					public String trustStorePwd() {
						return "pw";
					}
				};
			}

			public CRL crl() {
				return null;
			}
		};
	}
}
