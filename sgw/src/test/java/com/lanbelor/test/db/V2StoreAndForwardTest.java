/*
 * Starts a JDK HttpServer on a free port as the notify listener, which records each request's
 * method and URI. It then loads the shipped configuration, points the datasource at the test
 * database and each V2QueueHandler's notifyFQUrl at the listener, and starts the V2 server. Each
 * test sends one ADT^A01 over MLLP with a fresh control id and receiving facility, then reads the
 * forward_queue tables back over JDBC to check what was stored and notified.
 */
package com.lanbelor.test.db;

import static com.lanbelor.test.GatewayTestSupport.databaseUrl;
import static com.lanbelor.test.GatewayTestSupport.msa;
import static com.lanbelor.test.GatewayTestSupport.rows;
import static com.lanbelor.test.GatewayTestSupport.sendMllp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;
import com.sun.net.httpserver.HttpServer;

/**
 * The "store and forward" V2Transaction of the shipped spiritCfg/SGW (V2 server and notify listener on free ports,
 * datasource on the test database): AA, the message in the forward queue, a GET for its group; DB down: NAK.
 */
public class V2StoreAndForwardTest {

	private static final STL stl = new STL(V2StoreAndForwardTest.class.getName());
	private static V2Server server;
	private static DtoDSService ds;
	private static HttpServer notify;
	/**
	 * Synchronized because the listener's handler runs on the HTTP server's threads while the
	 * tests read the list.
	 */
	private static final List<String> notified = Collections.synchronizedList(new ArrayList<String>());
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a port, and backlog 0 leaves the queue length to the
		// system default.
		notify = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		notify.createContext("/", ex -> {
			notified.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			// A length of -1 sends a 200 response with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		notify.start();

		SusiCfg cfg = GatewayTestSupport.shippedConfiguration();
		server = GatewayTestSupport.first(cfg.filter(), V2Server.class);
		ds = GatewayTestSupport.first(cfg.filter(), DtoDSService.class);
		// The URL is changed on the loaded object before the server starts, so the shipped file is
		// left as it is.
		ds.setAttribute("url", databaseUrl());
		for (SusiHandler h : GatewayTestSupport.all(cfg.filter(), SusiHandler.class))
			if (h.getAttrVal("class").endsWith(".V2QueueHandler"))
				h.setAttribute("notifyFQUrl", "http://localhost:" + notify.getAddress().getPort() + "/notifyFQ?group=");
		port = GatewayTestSupport.startOnFreePort(server, stl);
	}

	@AfterClass
	public static void stop() {
		// server stays null if setup failed before it was assigned.
		if (server != null)
			server.stop(stl);
		notify.stop(0);
	}

	@Test
	public void messageIsQueuedAcknowledgedAndItsGroupNotified() throws Exception {
		// nanoTime keeps the id unique, so rows left in the database by earlier runs never match
		// the queries below.
		String id = "FQ" + System.nanoTime();
		// MSA-1 is the acknowledgment code and MSA-2 echoes the control id from MSH-10.
		String[] msa = msa(sendMllp(port, adt(id, "FAC" + id)));
		assertEquals("AA", msa[1]);
		assertEquals(id, msa[2]);

		Map<String, String> props = props(id);
		assertEquals("123456", props.get("PID-3-1"));
		List<String[]> queued = rows("SELECT forward_type, forward_group, data_file FROM forward_queue WHERE fq_id = ?", props.get("fq_id"));
		assertTrue(!queued.isEmpty());
		// The forward group equals the receiving facility from MSH-6, and the stored data contains
		// the message type and control id fields.
		assertEquals("HANDLER:ProxyHl7V2", queued.get(0)[0]);
		assertEquals("FAC" + id, queued.get(0)[1]);
		assertTrue(queued.get(0)[2].contains("|ADT^A01|" + id + "|"));
		assertTrue(notified.toString(), notified.contains("GET /notifyFQ?group=FAC" + id));
	}

	@Test
	public void dbDownGivesNAKAndStoresNothing() throws Exception {
		String id = "FQ" + System.nanoTime();
		// Nothing listens on a freshly freed port, so the connection fails; the finally block
		// restores the URL so the other test is unaffected.
		ds.setAttribute("url", "jdbc:postgresql://localhost:" + GatewayTestSupport.freePort() + "/sgw");
		try {
			String[] msa = msa(sendMllp(port, adt(id, "FAC" + id)));
			assertEquals("AE", msa[1]);
			assertEquals(id, msa[2]);
		} finally {
			ds.setAttribute("url", databaseUrl());
		}
		// No property rows for the id and no notify request show that nothing was queued.
		assertTrue(props(id).isEmpty());
		assertFalse(notified.toString(), notified.contains("GET /notifyFQ?group=FAC" + id));
	}

	/** the properties (and fq_id) of the queue entry whose MSH-10-1 property is id */
	private static Map<String, String> props(String id) throws Exception {
		// The join picks the entry whose MSH-10-1 property equals id, and the outer rows give all
		// properties of that entry; fq_id is written again for each row with the same value.
		Map<String, String> m = new HashMap<String, String>();
		for (String[] p : rows("SELECT p.fq_id, p.name, p.value FROM forward_queue_prop p "
				+ "JOIN forward_queue_prop i ON i.fq_id = p.fq_id AND i.name = 'MSH-10-1' AND i.value = ?", id)) {
			m.put("fq_id", p[0]);
			m.put(p[1], p[2]);
		}
		return m;
	}

	private static String adt(String id, String receivingFacility) {
		// The receiving facility goes into MSH-6 and the id into MSH-10, and segments end with \r
		// as HL7 v2 requires.
		return "MSH|^~\\&|SNDAPP|SNDFAC|QUEUE|" + receivingFacility + "|20240101120000||ADT^A01|" + id + "|P|2.5\r"
				+ "EVN|A01|20240101120000\r"
				+ "PID|1||123456^^^DOM||Doe^John||19700101|M\r";
	}
}
