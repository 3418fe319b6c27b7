/*
 * Exercises ClientSSLSocket and ServerSSLSocket over loopback with certificates from TestPki. A
 * single-thread executor plays the server side, running one accept task after another while the
 * test thread opens the client. finally closes the shared server socket and stops the executor.
 * The first test checks a mutually authenticated echo and that a client trusting another CA fails.
 * The second checks that the client refuses a server listed in a fetched CRL, and a certificate
 * for another host once the hostnameVerification setting is removed.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ServerSSLSocket;

public class SSLSocketTest {

	/**
	 * One TLS 1.3 suite and one TLS 1.2 suite, both handed to the server socket.
	 */
	private static final String[] SUITES = { "TLS_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" };

	@Test
	public void handshakeOnLocalhostAndUntrustedServerRejected() throws Exception {
		TestPki.configTrustStore();
		TestPki ca = TestPki.ca("CN=Test CA,O=Test");
		TestPki server = ca.issue("CN=localhost,O=Test");
		TestPki client = ca.issue("CN=client,O=Test");
		KeyStore trust = TestPki.trustStore(ca.cert);

		// Port 0 binds a free port, which is read back with getLocalPort for the client.
		SSLServerSocket ss = new ServerSSLSocket().init(0, SUITES, server.keyStore("pw", ca.cert), "pw", trust);
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			Future<String> received = ex.submit(() -> {
				try (SSLSocket s = (SSLSocket) ss.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					new PrintWriter(s.getOutputStream(), true).println("ACK " + line);
					// getPeerPrincipal only succeeds if the client presented a certificate, so the
					// future's value shows mutual authentication took place.
					return s.getSession().getPeerPrincipal().getName();
				}
			});
			try (Socket s = new ClientSSLSocket().init(ss.getLocalPort(), "localhost", null, client.keyStore("pw", ca.cert), "pw", trust)) {
				new PrintWriter(s.getOutputStream(), true).println("hello");
				assertEquals("ACK hello", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
			}
			assertEquals("CN=client,O=Test", received.get());

			// a client that does not trust the server's CA refuses the handshake
			ex.submit(() -> {
				try (Socket s = ss.accept()) {
					// The blocking read makes the server side take part in the handshake the
					// client then aborts.
					s.getInputStream().read();
				}
				return null;
			});
			try {
				new ClientSSLSocket().init(ss.getLocalPort(), "localhost", null, client.keyStore("pw", ca.cert), "pw",
						TestPki.trustStore(TestPki.ca("CN=Other CA").cert));
				fail("handshake with an untrusted server");
			} catch (IOException expected) {
			}
		} finally {
			ss.close();
			ex.shutdownNow();
		}
	}

	@Test
	public void clientRefusesAServerItsCrlListsAndByDefaultOneForAnotherHost() throws Exception {
		TestPki.configTrustStore();
		TestPki ca = TestPki.ca("CN=Test CA,O=Test");
		TestPki server = ca.issue("CN=localhost,O=Test");
		KeyStore clientKeys = ca.issue("CN=client,O=Test").keyStore("pw", ca.cert);
		KeyStore trust = TestPki.trustStore(ca.cert);
		// The CRL served at /crl lists the server certificate's serial, so the fetched CRL marks
		// that certificate revoked.
		HttpServer crlServer = ca.revocationServer(Collections.singleton(server.cert.getSerialNumber()));
		SSLServerSocket ss = new ServerSSLSocket().init(0, SUITES, server.keyStore("pw", ca.cert), "pw", trust);
		COB conf = (COB) SecurityConfiguration.getInstance().getConfiguration();
		// The current value is saved so finally can put it back, since the configuration comes
		// from the shared SecurityConfiguration instance.
		String verify = conf.getAttrVal("hostnameVerification");
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			ex.submit(() -> {
				// Two accepts, one per client attempt; an IOException from a connection the client
				// dropped is ignored.
				for (int i = 0; i < 2; i++)
					try (Socket s = ss.accept()) {
						s.getInputStream().read();
					} catch (IOException closedByClient) {
					}
				return null;
			});
			X509CRL crl;
			try (InputStream in = new URL("http://localhost:" + crlServer.getAddress().getPort() + "/crl").openStream()) {
				crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
			}
			try {
				new ClientSSLSocket().init(ss.getLocalPort(), "localhost", null, clientKeys, "pw", trust, crl);
				fail("connected to a server whose certificate the CRL lists");
			} catch (IllegalStateException expected) {
			}

			conf.getAttributes().remove("hostnameVerification");
			conf.afterInitCS();
			try {
				new ClientSSLSocket().init(ss.getLocalPort(), "127.0.0.1", null, clientKeys, "pw", trust);
				fail("connected to 127.0.0.1 with a certificate for localhost");
			} catch (IllegalStateException expected) {
			}
		} finally {
			conf.setAttribute("hostnameVerification", verify);
			conf.afterInitCS();
			crlServer.stop(0);
			ss.close();
			ex.shutdownNow();
		}
	}
}
