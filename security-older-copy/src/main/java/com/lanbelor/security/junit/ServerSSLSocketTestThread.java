/*
 * Serves one TLS connection on port 8443 from its own thread, as the server half of the localhost
 * test. run builds the listening socket from the stored key and trust stores and releases the
 * bound latch. It then accepts one client, closes the listener and verifies the peer. Last, it
 * prints one line read from the client and closes the connection.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.ssl.ServerSSLSocket;
import com.lanbelor.security.ssl.VerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class ServerSSLSocketTestThread implements Runnable {
	
	/**
	 * Key store handed to the server socket's init together with ksPass; ts is passed there as the
	 * trust store.
	 */
	private KeyStore ks;
	private KeyStore ts;
	private String ksPass;
	/** counted down once the server socket is bound or its init has failed */
	final CountDownLatch bound = new CountDownLatch(1);

	public KeyStore getKs() {
		return ks;
	}

	public void setKs(KeyStore ks) {
		this.ks = ks;
	}

	public KeyStore getTs() {
		return ts;
	}

	public void setTs(KeyStore ts) {
		this.ts = ts;
	}
	
	public ServerSSLSocketTestThread(KeyStore ks, KeyStore ts, String ksPass, String tsPass) {
		
		this.ks = ks;
		this.ts = ts;
		this.ksPass = ksPass;

	}

	@Override
	public void run() {
		
		//Get SSL server socket
		ServerSSLSocket server = new ServerSSLSocket();

		String suites[] = {"TLS_RSA_WITH_AES_128_CBC_SHA"};
		SSLServerSocket sslserversocket = null;
		
		try {
			sslserversocket = server.init(8443, suites, ks, ksPass, ts);
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Unable to initialize the socket");
			return;
		} finally {
			// This sits in finally so the latch is released on success and on failure alike;
			// otherwise a waiting test would block forever whenever init throws.
			bound.countDown();
		}
		
		SSLSocket sslsocket = null;
		try {
			sslsocket = (SSLSocket) sslserversocket.accept();
		} catch(Exception e) {
			e.printStackTrace();
			System.err.println("Unable to accept on the socket");
		} finally {
			try {
				// Only one connection is served, so the listening socket is closed right after
				// accept, which frees the port for the next run.
				sslserversocket.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		HandshakeCompletedListener hcl = new VerboseHandshakeListener();
		sslsocket.addHandshakeCompletedListener(hcl);
		
		// Fetching the session drives the handshake, which the listener added above then reports.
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
			System.err.println("READ FROM THE SSL SOCKET: " + bf.readLine());
		} catch(IOException e) {
			e.printStackTrace();
			System.err.println("Unable to read from the input stream");
		}
		
		try {
			// Closes the connection once its one line has been read.
			sslsocket.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
