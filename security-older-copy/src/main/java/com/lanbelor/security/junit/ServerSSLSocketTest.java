/*
 * Exercises the TLS server wrapper on port 8443 with one RSA/AES-128 cipher suite and JKS key and
 * trust stores loaded from disk. One test runs only a server, which blocks until an outside client
 * connects, then verifies the peer and prints one received line. The other test runs both ends in
 * this process. A ServerSSLSocketTestThread serves one connection on a second thread, and the test
 * waits on its latch until the port is bound. It then connects as a client with the same stores,
 * sends one line and joins the server thread.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ServerSSLSocket;
import com.lanbelor.security.ssl.VerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.CertificateEncodingException;

import org.apache.log4j.BasicConfigurator;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServerSSLSocketTest extends TestTools{

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Gives log4j a console appender on the root logger, so log output from the socket classes
		// shows during the tests.
		BasicConfigurator.configure();
	}

	@Before
	public void setUp() throws Exception {
	}
	
	//make sure to build your path names correctly
	@Test
	public void scrapbook() throws Exception {
		KeyStore clientKeyStore = KeyStore.getInstance("JKS");
		// The stream is closed right after loading, whether or not load throws.
		try (FileInputStream ksIn = new FileInputStream(new File("/Users/user/Downloads/keystore_SP.jks"))) {
			clientKeyStore.load(ksIn, "changeit".toCharArray());
		}

		KeyStore clientTrustStore = KeyStore.getInstance("JKS");
		try (FileInputStream tsIn = new FileInputStream(new File("/Users/user/Downloads/truststore.jks"))) {
			clientTrustStore.load(tsIn, "changeit".toCharArray());
		}

		//Get SSL server socket
		ServerSSLSocket server = new ServerSSLSocket();

		String suites[] = {"TLS_RSA_WITH_AES_128_CBC_SHA"};
		SSLServerSocket sslserversocket = null;
		
		try {
			sslserversocket = server.init(8443, suites, clientKeyStore, "changeit", clientTrustStore, null);
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Unable to initialize the socket");
			// Rethrowing ends the test here, because nothing after this point can run without a
			// server socket.
			throw e;
		}
		
		SSLSocket sslsocket = null;
		try {
			// Blocks until some client connects, and nothing in this test starts one.
			sslsocket = (SSLSocket) sslserversocket.accept();
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Unable to accept on the socket");
		}
		
		HandshakeCompletedListener hcl = new VerboseHandshakeListener();
		sslsocket.addHandshakeCompletedListener(hcl);
		
		// Asking for the session runs the handshake if it has not happened yet, so the listener
		// added just before is told of it.
		SSLSession session = sslsocket.getSession();
		
		try {
			server.verifyPeer(session);
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Unable to verify the peer");
		}
		InputStream in = null;
		try {
			in = sslsocket.getInputStream();
		} catch(IOException e) {
			e.printStackTrace();
			System.err.println("Unable to get the stream");
		}
		
		try {
			java.io.BufferedReader bf = new java.io.BufferedReader(new java.io.InputStreamReader(in));
			// readLine waits for a newline or the end of the stream, and prints null if the peer
			// closes first.
			System.err.println("READ FROM THE SSL SOCKET: " + bf.readLine());
		} catch(IOException e) {
			e.printStackTrace();
			System.err.println("Unable to read from the input stream");
		}
		
	}

	//Testing all the certificates listen from this thread, that is, both ends of the tunnel is this computer
	@Test
	public void testConnectionLocalhost() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException, UnrecoverableKeyException, InvalidKeyException, InvalidAlgorithmParameterException, CertPathValidatorException, CertificateEncodingException, NoSuchProviderException, SignatureException, CRLException, InterruptedException {
		
		KeyStore clientKeyStore = KeyStore.getInstance("JKS");
		try (FileInputStream ksIn = new FileInputStream(new File("/Users/user/Desktop/ks-server.jks"))) {
			clientKeyStore.load(ksIn, "changeit".toCharArray());
		}

		KeyStore clientTrustStore = KeyStore.getInstance("JKS");
		try (FileInputStream tsIn = new FileInputStream(new File("/Users/user/Desktop/truststore.jks"))) {
			clientTrustStore.load(tsIn, "changeit".toCharArray());
		}
		
		ServerSSLSocketTestThread t = new ServerSSLSocketTestThread(clientKeyStore, clientTrustStore, "changeit", "changeit");
		Thread th = new Thread(t);
		// The client's init needs a listener on 8443, so the client waits until the thread has bound it.
		th.start();
		// The latch is released even when the server's init fails, so this wait cannot hang; the
		// test then goes on with nothing listening on the port.
		t.bound.await();
		
		//Get SSL Socket
		ClientSSLSocket client = new ClientSSLSocket();

		String suites[] = {"TLS_RSA_WITH_AES_128_CBC_SHA"};
		SSLSocket sslclientsocket = null;
		
						
		try {
			
			sslclientsocket = (SSLSocket)client.init(8443, "localhost", suites, clientKeyStore, "changeit", clientTrustStore);
			
		} catch(SSLPeerUnverifiedException e) {
			// When this is caught the socket stays null, so the write below is skipped and the
			// test still joins the server thread.
			System.err.println("The peer is not authenticable, but going on anyway: " + e.getMessage());
		}
		
		if (sslclientsocket != null) {
			OutputStream os = sslclientsocket.getOutputStream();
			
			// The trailing newline ends the line that the server thread's readLine is waiting for,
			// and closing afterwards lets that thread finish.
			os.write("GET /\n".getBytes());
			os.flush();
			sslclientsocket.close();
		}
		
		try {
			// Keeps the test from ending before the server thread has read, printed and closed its
			// socket.
			th.join();
		} catch(InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
			
	}
	
	

}
