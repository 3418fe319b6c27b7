/*
 * Builds a small in-memory PKI and then runs a TLS server on it. A self-signed CA issues two host
 * certificates from CSRs; host1 gets a keystore holding its own key and a truststore holding only
 * host2's certificate. Host2's stores are written to files and are not used by the server. The
 * server socket listens on port 8443 with host1's stores, blocks until one client connects, checks
 * the peer, reads one line and closes. Because accept blocks, the test only finishes once an
 * outside client connects with a certificate the server accepts.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateSigningRequest;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.security.ssl.ServerSSLSocket;
import com.lanbelor.security.ssl.VerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.joda.time.DateTime;
import org.junit.Test;

public class testOO {
	
	
	@Test
	public void testWithoutKey() throws Exception{
		/**
		 * CA CREATION
		 */
		X509CertificateCreator creator = new X509CertificateCreator();
		KeyPair kpCa = X509CertificateCreator.generateRSAKeyPair(1024);
		// The CA is valid from now for fifty minutes and is signed with the named algorithm; the
		// two null arguments are passed through unchanged.
		X509Certificate ca = creator.generateSelfSignedCA("CN=Ca", new DateTime().toDate(), new DateTime().plusMinutes(50).toDate(), kpCa, null, null, "md5WithRSAEncryption");
		
		/**
		 * CERT 1 CREATION
		 */
		KeyPair kpCert1 = X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest req1 = CertificateSigningRequest.generateRequest(kpCert1,"CN=host1","SAN");
		// Each host certificate is issued by the CA's private key over that host's request, with
		// the same fifty-minute window; the two issuing calls differ only in the request and the
		// long argument.
		X509Certificate host1 =  X509CertificateCreator.signCSR(ca, kpCa.getPrivate(),req1 , new DateTime().toDate(), new DateTime().plusMinutes(50).toDate(), 50L,false);
		
		/**
		 * CERT 2 CREATION
		 */
		KeyPair kpCert2 = X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest req2 = CertificateSigningRequest.generateRequest(kpCert2,"CN=host2","SAN");
		X509Certificate host2 =  X509CertificateCreator.signCSR(ca, kpCa.getPrivate(),req2 , new DateTime().toDate(), new DateTime().plusMinutes(50).toDate(), 51L,false);
		
		/**
		 * KEYSTORE HOST 1 CREATION
		 */
		KeyStore ksHost1 = KeyStore.getInstance("JKS");
		// Loading with a null stream creates an empty keystore; a KeyStore must be loaded before
		// entries can be set.
		ksHost1.load(null,null);
		ksHost1.setKeyEntry("host1",kpCert1.getPrivate(),"spirit".toCharArray(),new X509Certificate[]{host1});
		
		/**
		 * TRUSTSTORE HOST 1 CREATION
		 */
		KeyStore tsHost1 = KeyStore.getInstance("JKS");
		tsHost1.load(null,null);
		// Host1 trusts host2's certificate directly, not the CA.
		tsHost1.setCertificateEntry("host2",host2);
		
		
		/**
		 * KEYSTORE HOST 2 CREATION (TO TEST FILE)
		 */
		KeyStore ksHost2 = KeyStore.getInstance("JKS");
		ksHost2.load(null,null);
		FileOutputStream fos = new FileOutputStream("/tmp/robinks.jks");
		// The empty store is written first; the file is then overwritten after the key entry is
		// added, so it ends up holding host2's key.
		ksHost2.store(fos, "spirit".toCharArray());
		fos.close();
		ksHost2.setKeyEntry("host2",kpCert2.getPrivate(),"spirit".toCharArray(),new X509Certificate[]{host2});
		fos = new FileOutputStream("/tmp/robinks.jks");
		ksHost2.store(fos, "spirit".toCharArray());
		fos.close();

		/**
		 * TRUSTSTORE HOST 2 CREATION (TO TEST FILE)
		 */
		KeyStore tsHost2 = KeyStore.getInstance("JKS");
		tsHost2.load(null,null);
		fos = new FileOutputStream("/tmp/robints.jks");
		tsHost2.store(fos, "spirit".toCharArray());
		fos.close();
		tsHost2.setCertificateEntry("host1",host1);
		fos = new FileOutputStream("/tmp/robints.jks");
		tsHost2.store(fos, "spirit".toCharArray());
		fos.close();

		
		/**
		 * SSL STARTS TO WORK
		 */
		
		ServerSSLSocket server = new ServerSSLSocket();
		// The server is limited to this single cipher suite.
		String[] suites = {"TLS_RSA_WITH_AES_128_CBC_SHA"};
		SSLServerSocket sslserversocket = null;
		try {
			// A failure to set up the server socket is printed and rethrown, which fails the test.
			sslserversocket = server.init(8443, suites, ksHost1, "spirit", tsHost1, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			System.err.println("Unable to initialize the socket");
			throw e1;
		}
		SSLSocket sslsocket = null;
		try {
			// accept blocks until a client connects on the port.
			sslsocket = (SSLSocket) sslserversocket.accept();
		} catch (Exception e1) {
			e1.printStackTrace();
			System.err.println("Unable to accept on the socket");
			throw e1;
		}
		HandshakeCompletedListener hcl = new VerboseHandshakeListener();
		// The listener is registered before getSession, which starts the handshake if it has not
		// run yet, so the listener is notified when the handshake completes.
		sslsocket.addHandshakeCompletedListener(hcl);
		
		SSLSession session = sslsocket.getSession();
		
		//next thing after connection should always be the peer verification!!
		try {
			// The peer is checked before any data is read; on failure the client socket is closed
			// before rethrowing.
			server.verifyPeer(session);
		} catch (Exception e1) {
			e1.printStackTrace();
			System.err.println("Unable to verify the peer");
			sslsocket.close();
			throw e1;
		}

		
		InputStream in = null;
		// Failures to get the stream or to read from it are only printed, and the test goes on to
		// close the sockets.
		try {
			in = sslsocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Unable to get the stream");
		}
		BufferedReader bf;
		try {
			bf = new BufferedReader(new InputStreamReader(in));
			// Only one line is read from the client before both sockets are closed.
			System.err.println("READ FROM THE SSL SOCKET: " + bf.readLine());
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Unable to read from the input stream");
		}
		sslsocket.close();
		sslserversocket.close();
		
		
		
	}

}
