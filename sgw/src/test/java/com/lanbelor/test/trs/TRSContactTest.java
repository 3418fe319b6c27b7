package com.lanbelor.test.trs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.stubs.sts.STSStandIn;
import com.lanbelor.stubs.trs.ElgaTrsStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.test.db.TestDatabase;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;

/**
 * The TRS server of the shipped spiritCfg/SGW (V2Server "TRSServer" with the TRSV2Service) on a free port, with the
 * datasource on the test database, the PIX/PDQ manager, STS and ELGA TRS stand-ins on free ports and a key made here for
 * the identity assertions: contacts (ADT^A01) and their storno (ADT^A11) over MLLP.
 */
public class TRSContactTest {

	private static final String LOCAL = "1.2.40.0.34.99.4613.3.1";
	private static final STL stl = new STL(TRSContactTest.class.getName());
	private static V2Server server;
	private static ElgaTrsStandIn elga;
	private static PixPdqManagerStandIn pixPdq;
	private static STSStandIn sts;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		elga = new ElgaTrsStandIn(0);
		elga.start();
		pixPdq = new PixPdqManagerStandIn("stubs/src/main/resources/pixpdq/patients.txt");
		pixPdq.start(0);
		sts = new STSStandIn(0, Collections.<String> emptySet(), 300, null, null, null);
		sts.start();
		File keyStore = File.createTempFile("trs-issuer", ".jks");
		keyStore.deleteOnExit();
		try (OutputStream out = new FileOutputStream(keyStore)) {
			TestPki.ca("CN=Test CA").issue("CN=SGW TRS").keyStore("changeit").store(out, "changeit".toCharArray());
		}

		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		for (CodeObject s : cfg.filter().findObjects(new COBIteratorFilterClass(V2Server.class)))
			if (s.getKey().equals("TRSServer"))
				server = (V2Server) s;
		DtoDSService ds = (DtoDSService) cfg.filter().findObjects(new COBIteratorFilterClass(DtoDSService.class)).get(0);
		ds.setAttribute("url", TestDatabase.url());
		for (CodeObject w : cfg.filter().findObjects(new COBIteratorFilterClass(WSEImpl.class))) {
			String url = w.getAttrVal("url");
			if (url.endsWith("/pix") || url.endsWith("/pdq"))
				setUrl(w, url.replaceFirst(":\\d+/", ":" + pixPdq.port() + "/"));
			else if (w.getKey().equals("trsWse"))
				setUrl(w, "http://localhost:" + elga.port() + "/trs");
			else if (w.getKey().equals("stsWse") && w.getParent().getKey().equals("TRS"))
				setUrl(w, sts.url());
		}
		for (CodeObject issuer : cfg.filter().findObjects(new COBIteratorFilterClass(TokenIssuerCfg.class))) {
			issuer.setAttribute("keyStore", keyStore.getPath());
			issuer.setAttribute("keyStorePassword", "changeit");
		}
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
		if (elga != null)
			elga.stop();
		if (pixPdq != null)
			pixPdq.stop();
		if (sts != null)
			sts.stop();
	}

	@Test
	public void contactIsStoredOnceForwardedAndCancelled() throws Exception {
		String caseID = "C" + System.nanoTime();
		String date = now();
		String pid = "SGW-1001^^^&" + LOCAL + "&ISO";
		assertEquals("AA", msa(send(adt("A01", pid, caseID, date)))[1]);
		// a repeat within the tolerance: acknowledged, not stored again
		assertEquals("AA", msa(send(adt("A01", pid, caseID, date)))[1]);
		List<String[]> rows = contacts(caseID);
		assertEquals(1, rows.size());
		assertEquals("0", rows.get(0)[1]);
		assertEquals("4", rows.get(0)[3]);
		String elgaID = rows.get(0)[2];
		Map<String, String> atElga = elga.contacts().get(elgaID);
		assertEquals("ACTIVE", atElga.get("state"));
		assertEquals("1001010170^^^&1.2.40.0.10.1.4.3.1&ISO", atElga.get("patientID"));
		assertEquals("stationary", atElga.get("contactType"));
		assertEquals("1.2.40.0.34.99.4613.100", atElga.get("providerID"));

		assertEquals("AA", msa(send(adt("A11", pid, caseID, date)))[1]);
		rows = contacts(caseID);
		assertEquals("2", rows.get(0)[1]);
		assertEquals("6", rows.get(0)[3]);
		assertEquals("INVALIDATED", elga.contacts().get(elgaID).get("state"));
	}

	@Test
	public void patientWithoutNationalIdIsStoredButNotForwarded() throws Exception {
		String caseID = "C" + System.nanoTime();
		int before = elga.contacts().size();
		assertEquals("AA", msa(send(adt("A01", "SGW-1003^^^&" + LOCAL + "&ISO", caseID, now())))[1]);
		List<String[]> rows = contacts(caseID);
		assertEquals(1, rows.size());
		assertNull(rows.get(0)[2]);
		assertEquals(before, elga.contacts().size());
	}

	@Test
	public void patientOfAnUntrustedDomainIsRejected() throws Exception {
		String caseID = "C" + System.nanoTime();
		String[] msa = msa(send(adt("A01", "SGW-1001^^^&1.2.3.4&ISO", caseID, now())));
		assertEquals("AE", msa[1]);
		assertTrue(contacts(caseID).isEmpty());
	}

	private static void setUrl(CodeObject wse, String url) throws Exception {
		wse.setAttribute("url", url);
		wse.afterInitCS();
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String adt(String trigger, String pid, String caseID, String date) {
		String[] pv1 = new String[45];
		java.util.Arrays.fill(pv1, "");
		pv1[0] = "PV1";
		pv1[1] = "1";
		pv1[2] = "I";
		pv1[4] = "1";
		pv1[19] = caseID;
		pv1[44] = date;
		return "MSH|^~\\&|HIS|SNDFAC|SGW|SGW|" + date + "||ADT^" + trigger + "|M" + System.nanoTime() + "|P|2.5\r"
				+ "EVN|" + trigger + "|" + date + "\r"
				+ "PID|1||" + pid + "||Muster^Max||19700101|M\r"
				+ String.join("|", pv1) + "\r";
	}

	/** state, forward id and forward state of the stored contacts of the case */
	private static List<String[]> contacts(String caseID) throws Exception {
		List<String[]> l = new ArrayList<String[]>();
		try (Connection c = TestDatabase.connection();
				PreparedStatement ps = c.prepareStatement("SELECT trs_id, state, forward_id, forward_state FROM trs_contact WHERE case_id = ?")) {
			ps.setString(1, caseID);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					l.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
			}
		}
		return l;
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
