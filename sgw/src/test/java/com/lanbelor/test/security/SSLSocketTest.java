package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ServerSSLSocket;

public class SSLSocketTest {

	private static final String[] SUITES = { "TLS_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" };

	@Test
	public void handshakeOnLocalhostAndUntrustedServerRejected() throws Exception {
		TestPki.configTrustStore();
		TestPki ca = TestPki.ca("CN=Test CA,O=Test");
		TestPki server = ca.issue("CN=localhost,O=Test");
		TestPki client = ca.issue("CN=client,O=Test");
		KeyStore trust = TestPki.trustStore(ca.cert);

		SSLServerSocket ss = new ServerSSLSocket().init(0, SUITES, server.keyStore("pw", ca.cert), "pw", trust);
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			Future<String> received = ex.submit(() -> {
				try (SSLSocket s = (SSLSocket) ss.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					new PrintWriter(s.getOutputStream(), true).println("ACK " + line);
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
}
