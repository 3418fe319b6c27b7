package com.lanbelor.stubs.v2;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.GenericParser;
import ca.uhn.hl7v2.parser.Parser;
import ca.uhn.hl7v2.util.idgenerator.InMemoryIDGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for an HL7 v2 peer (the system a V2Client forwards to): listens on a localhost port and
 * answers each MLLP framed message (0x0B message 0x1C 0x0D) with an ACK built from it
 * (MSA-1 AA, MSA-2 = the received MSH-10, sender and receiver swapped), on the same connection.
 *
 * Start: java -cp ... com.lanbelor.stubs.v2.V2PeerStandIn [port]   (default: system property v2peer.port, else 22575)
 */
public class V2PeerStandIn implements Runnable {

	private final ServerSocket serverSocket;
	private final Parser parser = new GenericParser();

	public V2PeerStandIn(int port) throws IOException {
		// ids of the ACKs (MSH-10) from memory, not from a file in the working directory
		parser.getParserConfiguration().setIdGenerator(new InMemoryIDGenerator());
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** accepts connections in a background thread */
	public V2PeerStandIn start() {
		Thread t = new Thread(this, "v2-peer-" + port());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "v2-peer-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					System.err.println("accept failed: " + e);
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String msg;
			while ((msg = readFrame(in)) != null) {
				String ack;
				try {
					Message rq = parser.parse(msg);
					ack = parser.encode(rq.generateACK());
				} catch (Exception e) {
					System.err.println("unable to answer message: " + e);
					continue;
				}
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				frame.write(0x0b);
				frame.write(ack.getBytes(StandardCharsets.ISO_8859_1));
				frame.write(0x1c);
				frame.write(0x0d);
				out.write(frame.toByteArray());
				out.flush();
			}
		} catch (SocketException e) {
			// connection closed by the other side
		} catch (IOException e) {
			System.err.println("connection failed: " + e);
		}
	}

	/** @return the message between 0x0B and 0x1C 0x0D, null at end of stream */
	private static String readFrame(InputStream in) throws IOException {
		int b;
		while ((b = in.read()) != 0x0b)
			if (b == -1)
				return null;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int prev = -1;
		while ((b = in.read()) != -1) {
			if (prev == 0x1c && b == 0x0d) {
				byte[] data = buf.toByteArray();
				return new String(data, 0, data.length - 1, StandardCharsets.ISO_8859_1);
			}
			buf.write(b);
			prev = b;
		}
		return null;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("v2peer.port", 22575);
		V2PeerStandIn peer = new V2PeerStandIn(port);
		System.out.println("HL7 v2 peer stand-in listening on localhost:" + peer.port());
		peer.run();
	}
}
