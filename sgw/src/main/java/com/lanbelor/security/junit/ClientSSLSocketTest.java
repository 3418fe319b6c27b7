/*
 * Opens client TLS connections through ClientSSLSocket to several hosts and reports or checks what
 * comes back. Most methods load a JKS key store and a JKS trust store, then fix the cipher suites
 * and, in two methods, the protocol. They call init to get an SSLSocket, call verifyPeer, and
 * register a ClientVerboseHandshakeListener. Five methods then write a bare GET request and read
 * one reply line: three compare it with a fixed page, and two only print it. Logging is configured
 * once for the class before any test runs.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ClientVerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.x509.util.StreamParsingException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClientSSLSocketTest extends TestTools
{

	/**
	 * Runs once before any method of the class. BasicConfigurator adds a console appender to the
	 * log4j root logger, so calling it before every test would stack duplicate appenders and
	 * repeat each log line.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		BasicConfigurator.configure();
	}

	@Before
	public void setUp() throws Exception
	{
	}

	@Test
	public void scrapBook() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException,
			UnrecoverableKeyException, StreamParsingException
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		// Reads the key store from an absolute path on the local machine, so this test throws
		// FileNotFoundException on any machine where that file is absent.
		FileInputStream ksIn = new FileInputStream(new File("/Users/jdoe/keystore_SC.jks"));
		try
		{
			ks.load(ksIn, "<store-password>".toCharArray());
		}
		finally
		{
			// Closing in finally releases the file handle even when load throws, for example on a
			// wrong password or a corrupt file.
			ksIn.close();
		}
		KeyStore ts = KeyStore.getInstance("JKS");
		FileInputStream tsIn = new FileInputStream(new File("/Users/jdoe/truststore.jks"));
		try
		{
			ts.load(tsIn, "<store-password>".toCharArray());
		}
		finally
		{
			tsIn.close();
		}

		ClientSSLSocket client = new ClientSSLSocket();
		// Only one suite and one protocol are offered. If ClientSSLSocket applies these lists, the
		// server has no other combination to fall back to.
		String[] suites = { "TLS_RSA_WITH_AES_128_CBC_SHA" };
		String[] protocols = { "TLSv1" };
		client.setProtocols(protocols);
		// This form of init takes a seventh argument, passed as null here; the other methods use
		// the six-argument form.
		SSLSocket sslclientsocket = (SSLSocket) client.init(8544, "gateway.example", suites, ks, "<store-password>", ts, null);
		client.verifyPeer();
		// A HandshakeCompletedListener is notified only of handshakes that complete after it is
		// registered. If init or verifyPeer already finished the handshake, this listener reports
		// only later ones.
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);

	}

	public void testTlsConnectionOnMassiServer() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException,
			IOException, KeyManagementException, UnrecoverableKeyException
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-massiserver.jks"), "<key-password>".toCharArray());
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-massiserver.jks"), "<store-password>".toCharArray());
		ClientSSLSocket client = new ClientSSLSocket();
		String[] suites = { "SSL_RSA_WITH_NULL_SHA" };
		String[] protocols = { "TLSv1" };
		client.setProtocols(protocols);
		SSLSocket sslclientsocket = (SSLSocket) client.init(443, "10.10.2.22", suites, ks, "<key-password>", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);

		OutputStream os = sslclientsocket.getOutputStream();
		// A bare request line with no HTTP version, the HTTP/0.9 form, which a server may answer
		// with the page body alone. So the first line read is expected to be the HTML itself. On
		// an SSLSocket the handshake starts no later than this first write.
		os.write("GET /\n".getBytes());
		os.flush();

		InputStream is = sslclientsocket.getInputStream();

		// Both this reader and the earlier getBytes use the platform default charset.
		BufferedReader r = new BufferedReader(new InputStreamReader(is));

		String desired = "<html><body><h1>It works!</h1></body></html>";

		String obtained = r.readLine();

		// equals is called on the constant, so a null from readLine also reaches the throw. A null
		// means the stream ended before any line arrived, and it produces "ERROR! Got null instead
		// of ..." rather than a NullPointerException.
		if (!desired.equals(obtained))
		{
			throw new CertificateException("ERROR! Got " + obtained + " instead of " + desired);
		}
		System.out.println(obtained);
	}

	/**
	 * Calls init with a null key store and no setProtocols call, then expects the same page as the
	 * method above.
	 */
	public void testKeyStoreNull() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException,
			UnrecoverableKeyException
	{
		ClientSSLSocket client = new ClientSSLSocket();
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-massiserver.jks"), "<store-password>".toCharArray());
		SSLSocket sslclientsocket = (SSLSocket) client.init(443, "server-a.example", suites, null, "<key-password>", ts);
		client.verifyPeer();

		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);

		OutputStream os = sslclientsocket.getOutputStream();
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String desired = "<html><body><h1>It works!</h1></body></html>";
		String obtained = r.readLine();
		if (!desired.equals(obtained))
		{
			throw new CertificateException("ERROR! Got " + obtained + " instead of " + desired);
		}
		System.out.println(obtained);
	}

	public void connetMassiTianiSpirit() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException,
			KeyManagementException, UnrecoverableKeyException
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-massiserver.jks"), "<key-password>".toCharArray());
		// Prints the number of entries in the loaded key store, which shows whether the file and
		// password gave a non-empty store.
		System.out.println(ks.size());
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-massiserver.jks"), "<store-password>".toCharArray());

		ClientSSLSocket client = new ClientSSLSocket();
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		SSLSocket sslclientsocket = (SSLSocket) client.init(443, "server-b.example", suites, ks, "<key-password>", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);

		OutputStream os = sslclientsocket.getOutputStream();
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String desired = "<html><body><h1>It works!</h1></body></html>";
		String obtained = r.readLine();
		if (!desired.equals(obtained))
		{
			throw new CertificateException("ERROR! Got " + obtained + " instead of " + desired);
		}
		System.out.println(obtained);
	}

	public void connectGoogle() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException,
			UnrecoverableKeyException
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-massiserver.jks"), "<key-password>".toCharArray());
		System.out.println(ks.size());
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-google.jks"), "<store-password>".toCharArray());
		// Prints every alias in the trust store, so the output shows which certificates were
		// loaded for checking this host.
		Enumeration<String> s=ts.aliases();
		while(s.hasMoreElements()){
			System.out.println(s.nextElement());
		}
		ClientSSLSocket client = new ClientSSLSocket();
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		// Uses the same key store as the other methods but a trust store specific to this host.
		SSLSocket sslclientsocket = (SSLSocket) client.init(443, "mail.google.com", suites, ks, "<key-password>", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);
		OutputStream os = sslclientsocket.getOutputStream();
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		// Only the first reply line is read and printed, with no expected value to compare
		// against. This method fails only if an exception is thrown.
		String obtained = r.readLine();
		System.out.println(obtained);
	}

	public void connectMicrosoft() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException,
			UnrecoverableKeyException
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-massiserver.jks"), "<key-password>".toCharArray());
		System.out.println(ks.size());
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-microsoft.jks"), "<store-password>".toCharArray());
		// Prints each trust store alias, as in the method above, before connecting.
		Enumeration<String> s=ts.aliases();
		while(s.hasMoreElements()){
			System.out.println(s.nextElement());
		}
		ClientSSLSocket client = new ClientSSLSocket();
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		SSLSocket sslclientsocket = (SSLSocket) client.init(443, "www.microsoft.com", suites, ks, "<key-password>", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);
		OutputStream os = sslclientsocket.getOutputStream();
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		// As above, the first reply line is printed without any comparison.
		String obtained = r.readLine();
		System.out.println(obtained);
	}
}
