package com.lanbelor.test.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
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
	private static final List<String> notified = Collections.synchronizedList(new ArrayList<String>());
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		notify = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		notify.createContext("/", ex -> {
			notified.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		notify.start();

		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		server = (V2Server) cfg.filter().findObjects(new COBIteratorFilterClass(V2Server.class)).get(0);
		ds = (DtoDSService) cfg.filter().findObjects(new COBIteratorFilterClass(DtoDSService.class)).get(0);
		ds.setAttribute("url", TestDatabase.url());
		for (CodeObject h : cfg.filter().findObjects(new COBIteratorFilterClass(SusiHandler.class)))
			if (h.getAttrVal("class").endsWith(".V2QueueHandler"))
				h.setAttribute("notifyFQUrl", "http://localhost:" + notify.getAddress().getPort() + "/notifyFQ?group=");
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server.setAttribute("port", String.valueOf(port));
		server.afterInitCS();
		server.start(stl);
	}

	@AfterClass
	public static void stop() {
		if (server != null)
			server.stop(stl);
		notify.stop(0);
	}

	@Test
	public void messageIsQueuedAcknowledgedAndItsGroupNotified() throws Exception {
		String id = "FQ" + System.nanoTime();
		String[] msa = msa(send(adt(id, "FAC" + id)));
		assertEquals("AA", msa[1]);
		assertEquals(id, msa[2]);

		Map<String, String> props = props(id);
		assertEquals("123456", props.get("PID-3-1"));
		try (Connection c = TestDatabase.connection();
				PreparedStatement ps = c.prepareStatement("SELECT forward_type, forward_group, data_file FROM forward_queue WHERE fq_id = ?")) {
			ps.setString(1, props.get("fq_id"));
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("HANDLER:ProxyHl7V2", rs.getString(1));
				assertEquals("FAC" + id, rs.getString(2));
				assertTrue(new String(rs.getBytes(3), StandardCharsets.ISO_8859_1).contains("|ADT^A01|" + id + "|"));
			}
		}
		assertTrue(notified.toString(), notified.contains("GET /notifyFQ?group=FAC" + id));
	}

	@Test
	public void dbDownGivesNAKAndStoresNothing() throws Exception {
		String id = "FQ" + System.nanoTime();
		try (ServerSocket s = new ServerSocket(0)) {
			ds.setAttribute("url", "jdbc:postgresql://localhost:" + s.getLocalPort() + "/sgw");
		}
		try {
			String[] msa = msa(send(adt(id, "FAC" + id)));
			assertEquals("AE", msa[1]);
			assertEquals(id, msa[2]);
		} finally {
			ds.setAttribute("url", TestDatabase.url());
		}
		assertTrue(props(id).isEmpty());
		assertFalse(notified.toString(), notified.contains("GET /notifyFQ?group=FAC" + id));
	}

	/** the properties (and fq_id) of the queue entry whose MSH-10-1 property is id */
	private static Map<String, String> props(String id) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		try (Connection c = TestDatabase.connection();
				PreparedStatement ps = c.prepareStatement("SELECT p.fq_id, p.name, p.value FROM forward_queue_prop p "
						+ "JOIN forward_queue_prop i ON i.fq_id = p.fq_id AND i.name = 'MSH-10-1' AND i.value = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					m.put("fq_id", rs.getString(1));
					m.put(rs.getString(2), rs.getString(3));
				}
			}
		}
		return m;
	}

	private static String adt(String id, String receivingFacility) {
		return "MSH|^~\\&|SNDAPP|SNDFAC|QUEUE|" + receivingFacility + "|20240101120000||ADT^A01|" + id + "|P|2.5\r"
				+ "EVN|A01|20240101120000\r"
				+ "PID|1||123456^^^DOM||Doe^John||19700101|M\r";
	}

	/** sends the MLLP framed message and returns the response without the framing */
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
