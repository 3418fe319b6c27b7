package com.lanbelor.test.v2;

import static com.lanbelor.test.GatewayTestSupport.configure;
import static com.lanbelor.test.GatewayTestSupport.first;
import static com.lanbelor.test.GatewayTestSupport.freePort;
import static com.lanbelor.test.GatewayTestSupport.msa;
import static com.lanbelor.test.GatewayTestSupport.sendMllp;
import static com.lanbelor.test.GatewayTestSupport.sendMllpInParts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.stubs.v2.V2PeerStandIn;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.hl7.v2.client.VeldaVio;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.test.GatewayTestSupport;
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
		SusiCfg cfg = GatewayTestSupport.shippedConfiguration();
		server = first(cfg.filter(), V2Server.class);
		peerClient = first(cfg.filter(), VeldaVio.class);
		port = GatewayTestSupport.startOnFreePort(server, stl);
	}

	@AfterClass
	public static void stop() {
		if (server != null)
			server.stop(stl);
	}

	@Test
	public void validMessageIsAcknowledged() throws Exception {
		String[] msa = msa(sendMllp(port, adt("MSG1", "SGW", "M")));
		assertEquals("AA", msa[1]);
		assertEquals("MSG1", msa[2]);
	}

	@Test
	public void terminatorAndReturnInSeparateReadsIsAcknowledged() throws Exception {
		String[] msa = msa(sendMllpInParts(port, "\u000b" + adt("MSG6", "SGW", "M") + "\u001c", "\r"));
		assertEquals("AA", msa[1]);
		assertEquals("MSG6", msa[2]);
	}

	@Test
	public void invalidFieldGetsNAK() throws Exception {
		String[] msa = msa(sendMllp(port, adt("MSG2", "SGW", "X")));
		assertEquals("AE", msa[1]);
		assertEquals("MSG2", msa[2]);
		assertTrue(msa[3], msa[3].contains("PID-8-1"));
	}

	@Test
	public void noTransactionGetsNAK() throws Exception {
		String[] msa = msa(sendMllp(port, adt("MSG3", "OTHER", "M")));
		assertEquals("AR", msa[1]);
		assertTrue(msa[3], msa[3].startsWith("SUSI-0012"));
	}

	@Test
	public void proxyRelaysPeerACK() throws Exception {
		V2PeerStandIn peer = new V2PeerStandIn(0).start();
		try {
			configure(peerClient, "port", String.valueOf(peer.port()));
			String rsp = sendMllp(port, adt("MSG4", "PEER", "M"));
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
		configure(peerClient, "port", String.valueOf(freePort()));
		String[] msa = msa(sendMllp(port, adt("MSG5", "PEER", "M")));
		assertEquals("AE", msa[1]);
		assertEquals("MSG5", msa[2]);
	}

	private static String adt(String id, String receiver, String sex) {
		return "MSH|^~\\&|SNDAPP|SNDFAC|" + receiver + "|RCVFAC|20240101120000||ADT^A01|" + id + "|P|2.5\r"
				+ "EVN|A01|20240101120000\r"
				+ "PID|1||123456^^^DOM||Doe^John||19700101|" + sex + "\r";
	}
}
