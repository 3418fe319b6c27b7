package com.lanbelor.test.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.stubs.v2.V2PeerStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.hl7.v2.client.VeldaVio;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.translog.log.msg.STL;

/**
 * The V2Server of the shipped spiritCfg/SGW (on free ports), driven over a socket with MLLP:
 * "validate and acknowledge" and "proxy" (to the HL7 v2 peer stand-in).
 */
public class V2ServerTest {

	private static final STL stl = new STL(V2ServerTest.class.getName());
	private static V2Server server;
	private static VeldaVio peerClient;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// the shipped configuration's root class; it is built once 019 (TRS) builds
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		server = (V2Server) cfg.filter().findObjects(new COBIteratorFilterClass(V2Server.class)).get(0);
		peerClient = (VeldaVio) cfg.filter().findObjects(new COBIteratorFilterClass(VeldaVio.class)).get(0);
		port = freePort();
		setPort(server, port);
		server.start(stl);
	}

	@AfterClass
	public static void stop() {
		if (server != null)
			server.stop(stl);
	}

	@Test
	public void validMessageIsAcknowledged() throws Exception {
		String[] msa = msa(send(adt("MSG1", "SGW", "M")));
		assertEquals("AA", msa[1]);
		assertEquals("MSG1", msa[2]);
	}

	@Test
	public void invalidFieldGetsNAK() throws Exception {
		String[] msa = msa(send(adt("MSG2", "SGW", "X")));
		assertEquals("AE", msa[1]);
		assertEquals("MSG2", msa[2]);
		assertTrue(msa[3], msa[3].contains("PID-8-1"));
	}

	@Test
	public void noTransactionGetsNAK() throws Exception {
		String[] msa = msa(send(adt("MSG3", "OTHER", "M")));
		assertEquals("AR", msa[1]);
		assertTrue(msa[3], msa[3].startsWith("SUSI-0012"));
	}

	@Test
	public void proxyRelaysPeerACK() throws Exception {
		V2PeerStandIn peer = new V2PeerStandIn(0).start();
		try {
			setPort(peerClient, peer.port());
			String rsp = send(adt("MSG4", "PEER", "M"));
			String[] msa = msa(rsp);
			assertEquals("AA", msa[1]);
			assertEquals("MSG4", msa[2]);
			// the peer's ACK: its sender is the receiver of the forwarded message
			assertTrue(rsp, rsp.startsWith("MSH|^~\\&|PEER|"));
		} finally {
			peer.stop();
		}
	}

	@Test
	public void proxyWithPeerDownGetsNAK() throws Exception {
		setPort(peerClient, freePort());
		String[] msa = msa(send(adt("MSG5", "PEER", "M")));
		assertEquals("AE", msa[1]);
		assertEquals("MSG5", msa[2]);
	}

	private static void setPort(COB cob, int port) throws Exception {
		cob.setAttribute("port", String.valueOf(port));
		cob.afterInitCS();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static String adt(String id, String receiver, String sex) {
		return "MSH|^~\\&|SNDAPP|SNDFAC|" + receiver + "|RCVFAC|20240101120000||ADT^A01|" + id + "|P|2.5\r"
				+ "EVN|A01|20240101120000\r"
				+ "PID|1||123456^^^DOM||Doe^John||19700101|" + sex + "\r";
	}

	/** sends the MLLP framed message and returns the framed response (without the framing) */
	private static String send(String msg) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			s.setSoTimeout(30000);
			s.getOutputStream().write(("\u000b" + msg + "\u001c\r").getBytes(StandardCharsets.ISO_8859_1));
			InputStream in = s.getInputStream();
			ByteArrayOutputStream rsp = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != 0x1c && b != -1)
				if (b != 0x0b)
					rsp.write(b);
			return rsp.toString("ISO-8859-1");
		}
	}

	private static String[] msa(String rsp) {
		for (String seg : rsp.split("\r"))
			if (seg.startsWith("MSA|"))
				return (seg + "|").split("\\|", -1);
		throw new AssertionError("no MSA in :" + rsp);
	}
}
