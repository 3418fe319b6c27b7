/*
 * Runs a one-shot SSL server as a JUnit test. It loads a JKS key store and trust store and passes
 * both, with one cipher suite, to the project's ServerSSLSocket to listen on port 8443. It accepts
 * a single client, checks the peer from the session, prints the first line it receives to standard
 * error, and closes both sockets.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.ssl.ServerSSLSocket;
import com.lanbelor.security.ssl.VerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;

public class StartServer {

	/**
	 * This method starts a local SSL server and prints the first line it receives
	 * @throws Exception
	 */
	@Test		
	public void run() throws Exception {
		BasicConfigurator.configure();
	    KeyStore ks = KeyStore.getInstance("JKS");
	    FileInputStream ksIn = new FileInputStream(new File("/opt/jboss/server/spirit/conf/keystoreEHR.jks"));
	    try {
	    	// The finally block closes the stream even when load throws, for example on a wrong
	    	// password or a corrupt file.
	    	ks.load(ksIn, "KEYSTORE_PASSWORD".toCharArray());
	    } finally {
	    	ksIn.close();
	    }
	    
	    KeyStore ts = KeyStore.getInstance("JKS");
	    FileInputStream tsIn = new FileInputStream(new File("/opt/jboss/server/spirit/conf/truststore.jks"));
	    try {
	    	ts.load(tsIn, "KEYSTORE_PASSWORD".toCharArray());
	    } finally {
	    	tsIn.close();
	    }

	    ServerSSLSocket server = new ServerSSLSocket();
	    String[] suites = {"SSL_RSA_WITH_RC4_128_SHA"};
	    SSLServerSocket sslserversocket = null;
	    try {
	    	// A failure here is printed and rethrown, so the test fails.
	    	sslserversocket = server.init(8443, suites, ks, "KEYSTORE_PASSWORD", ts);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	System.err.println("Unable to initialize the socket");
	    	throw e;
	    }
	    SSLSocket sslsocket = null;
	    try {
	    	// Blocks until a client connects, so the test hangs if no client ever connects.
	    	sslsocket = (SSLSocket) sslserversocket.accept();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	System.err.println("Unable to accept on the socket");
	    	throw e;
	    }
	    HandshakeCompletedListener hcl = new VerboseHandshakeListener();
	    // The listener is added before getSession, which in JSSE starts the handshake if it has
	    // not run yet.
	    sslsocket.addHandshakeCompletedListener(hcl);
	    
	    SSLSession session = sslsocket.getSession();
	    try {
	    	// If verification fails, the accepted socket is closed before the exception is
	    	// rethrown.
	    	server.verifyPeer(session);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	System.err.println("Unable to verify the peer");
	    	sslsocket.close();
	    	throw e;
	    }
	    InputStream in = null;
	    try {
	    	in = sslsocket.getInputStream();
	    } catch(IOException e) {
	    	e.printStackTrace();
	    	System.err.println("Unable to get the stream");
	    	throw e;
	    }
	    
	    try {
	    	BufferedReader bf = new BufferedReader(new InputStreamReader(in));
	    	// readLine returns null if the client closes without sending a line, and "null" is
	    	// then printed.
	    	System.err.println("READ FROM THE SSL SOCKET: " + bf.readLine());
	    } catch(IOException e) {
	    	e.printStackTrace();
	    	// A read failure is only logged and not rethrown, so the test still passes.
	    	System.err.println("Unable to read from the input stream");
	    } finally {
	    	sslsocket.close();
	    	sslserversocket.close();
	    }
	}
}
