package com.lanbelor.stubs.audit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an ATNA audit repository (IHE ITI-20 record audit event): receives syslog messages (RFC 5424) on a
 * localhost port over UDP (one message per datagram, RFC 5426) and TCP (octet counting "LEN SP MSG", RFC 6587),
 * and records the XML of each message (the part after the syslog header): kept in memory ({@link #messages()})
 * and, if a directory is given, written to it as audit-N.xml.
 *
 * Start: java -cp ... com.lanbelor.stubs.audit.AuditRepositoryStandIn [port [dir]]
 *        (default port: system property audit.port, else 16514)
 */
public class AuditRepositoryStandIn {

	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final File dir;
	private final List<String> messages = new ArrayList<String>();

	public AuditRepositoryStandIn(int port, File dir) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(port, 50, lo);
		udp = new DatagramSocket(tcp.getLocalPort(), lo);
		this.dir = dir;
		if (dir != null) dir.mkdirs();
	}

	public int port() {
		return tcp.getLocalPort();
	}

	/** receives in background threads */
	public AuditRepositoryStandIn start() {
		daemon(this::receiveUdp, "audit-udp-" + port());
		daemon(this::acceptTcp, "audit-tcp-" + port());
		return this;
	}

	public void stop() throws IOException {
		udp.close();
		tcp.close();
	}

	/** the XML of the messages received so far */
	public List<String> messages() {
		synchronized (messages) {
			return new ArrayList<String>(messages);
		}
	}

	/** waits up to timeoutMs until at least count messages are recorded */
	public List<String> awaitMessages(int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (messages) {
			while (messages.size() < count && System.currentTimeMillis() < end) {
				messages.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return new ArrayList<String>(messages);
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void receiveUdp() {
		byte[] buf = new byte[65535];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				record(new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				if (!udp.isClosed()) System.err.println("udp receive failed: " + e);
			}
		}
	}

	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try {
				final Socket s = tcp.accept();
				daemon(() -> serve(s), "audit-tcp-connection");
			} catch (IOException e) {
				if (!tcp.isClosed()) System.err.println("accept failed: " + e);
			}
		}
	}

	/** octet counting: "LEN SP MSG" repeated until the connection is closed */
	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			while (true) {
				int len = 0;
				int c;
				while ((c = in.read()) != ' ') {
					if (c < '0' || c > '9') return;
					len = len * 10 + (c - '0');
				}
				byte[] msg = new byte[len];
				int off = 0;
				while (off < len) {
					int n = in.read(msg, off, len - off);
					if (n < 0) return;
					off += n;
				}
				record(new String(msg, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			System.err.println("tcp receive failed: " + e);
		}
	}

	/** keeps the part from the first '<' after the syslog header (PRI VERSION TIMESTAMP HOST APP PROCID MSGID SD) */
	private void record(String syslog) {
		int header = 0;
		for (int fields = 0; fields < 7 && header >= 0; fields++) {
			header = syslog.indexOf(' ', header + 1);
		}
		String xml = header < 0 ? syslog : syslog.substring(header + 1);
		if (xml.startsWith("\uFEFF")) xml = xml.substring(1);
		System.out.println("audit received (" + syslog.length() + " chars): " + (header < 0 ? syslog : syslog.substring(0, header)));
		synchronized (messages) {
			messages.add(xml);
			if (dir != null) {
				try (OutputStream out = new FileOutputStream(new File(dir, "audit-" + messages.size() + ".xml"))) {
					out.write(xml.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					System.err.println("unable to write audit: " + e);
				}
			}
			messages.notifyAll();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("audit.port", 16514);
		File dir = args.length > 1 ? new File(args[1]) : null;
		AuditRepositoryStandIn s = new AuditRepositoryStandIn(port, dir).start();
		System.out.println("audit repository stand-in on localhost:" + s.port() + " (UDP and TCP)" + (dir != null ? ", records to " + dir : ""));
		Thread.currentThread().join();
	}
}
