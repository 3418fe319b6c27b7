/*
 * Exercises ClientSSLSocket by opening TLS client connections and exchanging a little data. Each
 * connection follows the same order. A JKS key store and trust store are loaded, and the enabled
 * protocols may be set. init then takes port, host, cipher suites, key store, key password and
 * trust store and returns an SSLSocket. verifyPeer is called, and only then are the socket's
 * streams used. Only scrapBook and connectGoogle carry @Test; the other connection methods repeat
 * the same steps and run only when called directly. The mock-server methods compare the first
 * response line with a fixed HTML string and report a mismatch by throwing CertificateException.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ClientVerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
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

public class ClientSSLSocketTest extends TestTools {

	/**
	 * Configures basic log4j logging.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Attaches a console appender to the root log4j logger once per class, so logging from the
		// classes under test reaches standard output.
		BasicConfigurator.configure();
		
	}

	@Before
	public void setUp() throws Exception {
	}

	/**
	 * Opens 100 client connections, reading a test file into memory and
	 * writing an empty payload on each.
	 * 
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 * @throws StreamParsingException
	 */
	@Test
	public void scrapBook() throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException, UnrecoverableKeyException, StreamParsingException
	{
		// get keyStore
		KeyStore ks = KeyStore.getInstance("JKS");
		// Both stores come from absolute filesystem paths, so this test runs only on a machine
		// that has those files.
		FileInputStream ksIn = new FileInputStream(new File("/opt/jboss-as-7.1.1.Final/certs/keystore_EU2014.jks"));
		ks.load(ksIn, "spirit".toCharArray());
		ksIn.close();
		// my trustStore
		KeyStore ts = KeyStore.getInstance("JKS");
		FileInputStream tsIn = new FileInputStream(new File("/opt/jboss-as-7.1.1.Final/certs/truststore_EU2014.jks"));
		ts.load(tsIn, "spirit".toCharArray());
		tsIn.close();
		
		// Each of the 100 iterations builds a new client and socket and closes the socket at its
		// end, so connections are opened one after another.
		for (int i = 0 ; i < 100 ; i ++)
		{	
			// my client
			ClientSSLSocket client = new ClientSSLSocket();
			// algos
			String[] suites = { "TLS_RSA_WITH_AES_128_CBC_SHA" };
			// protocols
			client.setProtocols(new String[] { "TLSv1" });
			// client init
			// get the socket
			SSLSocket sslclientsocket = (SSLSocket) client.init(10011, "203.0.113.10", suites, ks, "spirit", ts,0);
			
			// The init call above uses the overload with a trailing 0, unlike the six-argument
			// form used elsewhere. verifyPeer comes right after init and before any stream is
			// touched, the same order used by every method here.
			client.verifyPeer();

			// read test file into memory

			File f = new File("test/testData/ActorStartStop.xml");
			FileInputStream fis = new FileInputStream(f);
			FileChannel chan = fis.getChannel();
			// The buffer is sized from the file length at this moment and cast to int, so the file
			// must be under 2 GB.
			ByteBuffer bb = ByteBuffer.allocate((int) f.length());
			
			// A single FileChannel.read may fill less than the whole buffer. The buffer's position
			// records how many bytes arrived.
			chan.read(bb);
			
			// flip sets the limit to the position reached and resets the position to 0. For a
			// 10-byte file, the loop below then copies bytes 0 through 9.
			bb.flip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (bb.hasRemaining())
			{
				baos.write(bb.get());
			}
			
			// write an empty payload
			sslclientsocket.getOutputStream().write("".getBytes());
			
			// Both streams are closed at the end of the iteration, before the next client is
			// built.
			fis.close();
			sslclientsocket.close();

		}
	}
	
	/**
	 * Connects to the mock server over TLS and checks the response.
	 * 
	 * 
	 */
	public void testTlsConnectionOnMassiServer() throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, FileNotFoundException,
			IOException, KeyManagementException, UnrecoverableKeyException {
		// get keyStore
		KeyStore ks = KeyStore.getInstance("JKS");
		// The key store and trust store are unlocked with different passwords. The key password
		// given to init is the key store's password.
		ks.load(getInputStream("testData/keystore-mockserver.jks"),
				"importkey".toCharArray());
		// my trustStore
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-mockserver.jks"),
				"spirit".toCharArray());
		// my client
		ClientSSLSocket client = new ClientSSLSocket();
		// algos
		String[] suites = { "SSL_RSA_WITH_NULL_SHA" };
		// protocols
		client.setProtocols(new String[] { "TLSv1" });
		// client init
		// get the socket
		SSLSocket sslclientsocket = (SSLSocket) client.init(443,
				"10.10.2.22", suites, ks, "importkey", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		// The listener is notified only of handshakes that complete after it is registered.
		sslclientsocket.addHandshakeCompletedListener(hcl);
		
		// connection made 
		OutputStream os = sslclientsocket.getOutputStream();
		// Sends a one-line request ending in a newline. flush pushes it through the TLS layer so
		// the server has it before the read below blocks.
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String desired = "<html><body><h1>It works!</h1></body></html>";
		// readLine returns the text up to the first line break, or null if the server closes
		// first. Null never equals desired, so that case also throws, with null in the message.
		String obtained = r.readLine();
		if (!desired.equals(obtained)) {
			throw new CertificateException("ERROR! Got " + obtained
					+ " instead of " + desired);
		}
		System.out.println(obtained);

	}
	

	/**
	 * the keystore is null
	 * 
	 * 
	 */
	public void testKeyStoreNull() throws NoSuchAlgorithmException,
			CertificateException, IOException, KeyStoreException,
			KeyManagementException, UnrecoverableKeyException {
		
		// my client
		ClientSSLSocket client = new ClientSSLSocket();
		// algos
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		// my trustStore
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-mockserver.jks"),
				"spirit".toCharArray());
		// client init
		// get the socket
		SSLSocket sslclientsocket = (SSLSocket) client.init(443,
				"mockserver.example", suites, null, "importkey", ts);
		// init received null for the key store here, while the trust store and key password were
		// still passed.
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
		if (!desired.equals(obtained)) {
			throw new CertificateException("ERROR! Got " + obtained
					+ " instead of " + desired);
		}
		System.out.println(obtained);

	}
	


	/**
	 * Method that connects to a secure TCP/IP port.
	 * in this case connects to the mock server
	 * 
	 * 
	 */
	public void connetMassiTianiSpirit() throws NoSuchAlgorithmException,
			CertificateException, IOException, KeyStoreException,
			KeyManagementException, UnrecoverableKeyException {
		// get keyStore
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-mockserver.jks"),
				"importkey".toCharArray());
		// Prints the number of entries in the loaded key store.
		System.out.println(ks.size());
		// my trustStore
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-mockserver.jks"),
				"spirit".toCharArray());
		// my client
		ClientSSLSocket client = new ClientSSLSocket();
		// algos
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		// client init
		// get the socket
		SSLSocket sslclientsocket = (SSLSocket) client.init(443,
				"mockserver.corp.example", suites, ks, "importkey", ts);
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
		if (!desired.equals(obtained)) {
			throw new CertificateException("ERROR! Got " + obtained
					+ " instead of " + desired);
		}
		System.out.println(obtained);

	}

	
	
	/**
	 * Method that connects to https://mail.google.com:443
	 * 
	 * 
	 */
	@Test
	public void connectGoogle() throws NoSuchAlgorithmException,
			CertificateException, IOException, KeyStoreException,
			KeyManagementException, UnrecoverableKeyException {
		// get keyStore
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-mockserver.jks"),
				"importkey".toCharArray());
		System.out.println(ks.size());
		// my trustStore
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-google.jks"),
				"spirit".toCharArray());
		// Prints each trust store alias on its own line. A for loop with an empty initializer and
		// update behaves like a while loop.
		Enumeration<String> s = ts.aliases();
		for ( ;s.hasMoreElements() ; )
		{
			System.out.println(s.nextElement());
		}
		
		// my client
		ClientSSLSocket client = new ClientSSLSocket();
		// algos
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		// client init
		// get the socket
		SSLSocket sslclientsocket = (SSLSocket) client.init(443,
				"mail.google.com", suites, ks, "importkey", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);
		
		// connection made to mail.google.com:443
		OutputStream os = sslclientsocket.getOutputStream();
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		// No expected text is checked. The test passes when a line is read and printed without an
		// exception, whatever it contains.
		String obtained = r.readLine(); 
		System.out.println(obtained);
		// Closing the reader closes the socket's input stream, which by the java.net.Socket
		// contract also closes the socket. The close that follows then has no further effect.
		r.close();
		sslclientsocket.close();

	}

	
	/**
	 * Method that connects to https://www.microsoft.com:443
	 * 
	 */
	public void connectMicrosoft() throws NoSuchAlgorithmException,
			CertificateException, IOException, KeyStoreException,
			KeyManagementException, UnrecoverableKeyException {
		// get keyStore
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(getInputStream("testData/keystore-mockserver.jks"),
				"importkey".toCharArray());
		System.out.println(ks.size());
		// my trustStore
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(getInputStream("testData/truststore-microsoft.jks"),
				"spirit".toCharArray());
		Enumeration<String> s = ts.aliases();
		for ( ;s.hasMoreElements() ; )
		{
			System.out.println(s.nextElement());
		}
		
		// my client
		ClientSSLSocket client = new ClientSSLSocket();
		// algos
		String[] suites = { "SSL_RSA_WITH_RC4_128_SHA" };
		// client init
		// get the socket
		SSLSocket sslclientsocket = (SSLSocket) client.init(443,
				"www.microsoft.com", suites, ks, "importkey", ts);
		client.verifyPeer();
		HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
		sslclientsocket.addHandshakeCompletedListener(hcl);
		
		OutputStream os = sslclientsocket.getOutputStream();
		os.write("GET /\n".getBytes());
		os.flush();
		InputStream is = sslclientsocket.getInputStream();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String obtained = r.readLine(); 
		// As in connectGoogle, the first response line is only printed and not compared.
		System.out.println(obtained);

	}
	
}
