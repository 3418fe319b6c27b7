/*
 * Runs a TLS round trip between a server task and a client task on one local port, each in an
 * executor thread, both using the key and trust stores loaded once before the test. The server
 * binds and then meets the client at a shared latch. The client then opens ten connections in
 * turn, each negotiating TLSv1 with a single AES suite and sending the text ROBIN. The server
 * reads that text, checks it and closes each connection. A failure on either side becomes a
 * RuntimeException that surfaces through the futures the test thread waits on.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ServerSSLSocket;
import com.lanbelor.security.ssl.VerboseHandshakeListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

public class NewServerSSLSocketTest {

	private final static Logger LOGGER = Logger
			.getLogger(NewServerSSLSocketTest.class);

	private static KeyStore ks;

	private static KeyStore ts;
	/**
	 * Single suite offered by the server; the client builds an identical array of its own, so both
	 * ends offer only this suite.
	 */
	private static String[] suites = new String[] { "TLS_RSA_WITH_AES_128_CBC_SHA" };

	/**
	 * Runs once before the test. Both JKS files are opened relative to the working directory, so
	 * the test must start from a directory that contains test/testData.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		ks = KeyStore.getInstance("JKS");
		try (FileInputStream ksIn = new FileInputStream(new File(
				"test/testData/keystore_EU2014.jks"))) {
			ks.load(ksIn, "spirit".toCharArray());
		}
		ts = KeyStore.getInstance("JKS");
		try (FileInputStream tsIn = new FileInputStream(new File(
				"test/testData/truststore_EU2014.jks"))) {
			ts.load(tsIn, "spirit".toCharArray());
		}
	}


	@Test
	public void test() throws InterruptedException {
		// One countDown from each side opens the latch. The server counts down again on later
		// rounds, but at zero that has no effect, so the latch only gates the first round.
		final CountDownLatch serverLatch = new CountDownLatch(2);
		// Both loops use this bound, so the server accepts exactly as many connections as the
		// client opens; if the client made fewer, the server would sit in accept until the 100
		// second timeout.
		final int MAX_HIT = 10;

		final Runnable server = new Runnable() {
			@Override
			public void run() {
				ServerSSLSocket serverSSLSocket = new ServerSSLSocket();
				SSLServerSocket sslserversocket;
				// Binding happens before the server's first countDown, so by the time the latch
				// opens the port is already listening for the client's first connect.
				try {
					sslserversocket = serverSSLSocket.init(63678,
							suites, ks, "spirit", ts);
				} catch (Throwable e1) {
					throw new RuntimeException(e1);
				}
				for (int i = 0; i < MAX_HIT; i++) {
					try {
						// releasing client
						serverLatch.countDown();
						LOGGER.debug("Server waiting");
						// waiting for client
						serverLatch.await();
						// waiting for the client to connect
						LOGGER.debug("Server accept");
						SSLSocket sslsocket = (SSLSocket) sslserversocket.accept();
						// The listener is added before getSession, which runs the handshake and
						// waits for it to finish, so the listener is told about this handshake.
						HandshakeCompletedListener hcl = new VerboseHandshakeListener();
						sslsocket.addHandshakeCompletedListener(hcl);
						SSLSession session = sslsocket.getSession();
						serverSSLSocket.verifyPeer(session);
						InputStream in = null;
						in = sslsocket.getInputStream();
						BufferedReader bf = new BufferedReader(new InputStreamReader(in));
						// The client writes ROBIN with no newline, so readLine returns it only
						// when the client closes the socket and the stream ends.
						String data = bf.readLine();
						System.err.println("READ FROM THE SSL SOCKET: " + data);
						if(!data.equals("ROBIN")){
							throw new IllegalStateException("Data is not robin");
						}
						sslsocket.close();

					} catch (Throwable e) {
						throw new RuntimeException(e);
					}
				
				}
				try {
					sslserversocket.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};

		final Runnable client = new Runnable() {
			@Override
			public void run() {
				serverLatch.countDown();
				try {
					serverLatch.await();
				} catch (InterruptedException e1) {
					throw new RuntimeException(e1);
				}
				LOGGER.debug("Client ready");

				for (int i = 0; i < MAX_HIT; i++) {
					try {
						// first step, building an SSL Socket
						ClientSSLSocket client = new ClientSSLSocket();

						String[] suites = new String[] { "TLS_RSA_WITH_AES_128_CBC_SHA" };
						// The client is limited to TLSv1, so the handshake only succeeds if the
						// server side also accepts that protocol.
						client.setProtocols(new String[]{"TLSv1"});
						SSLSocket sslclientsocket = (SSLSocket) client.init(
								63678, "localhost", suites, ks, "spirit", ts,
								0);
						client.verifyPeer();
						File f = new File("test/testData/ActorStartStop.xml");
						FileInputStream fis = new FileInputStream(f);
						FileChannel chan = fis.getChannel();
						// The buffer is sized to the file length; flip then sets the limit to the
						// bytes actually read, so the loop below copies only those bytes.
						ByteBuffer bb = ByteBuffer.allocate((int) f.length());
						chan.read(bb);
						bb.flip();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						while (bb.hasRemaining()) {
							baos.write(bb.get());
						}

						// writing to the server
						sslclientsocket.getOutputStream().write("ROBIN".getBytes());
						fis.close();
						sslclientsocket.close();
					} catch (Throwable e) {
						throw new RuntimeException(e);
					}
				}
			}
		};

		ExecutorService ex = Executors.newWorkStealingPool();
		Future<?> clientResult = ex.submit(client);
		Future<?> serverResult = ex.submit(server);
		// The test thread waits here while the pool threads carry out the exchange, up to 100
		// seconds for each side, and fails if either side threw.
		try {
			serverResult.get(100, TimeUnit.SECONDS);
			clientResult.get(100, TimeUnit.SECONDS);
		} catch (ExecutionException | TimeoutException e) {
			throw new RuntimeException(e);
		}
	}
}
