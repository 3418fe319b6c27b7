package com.lanbelor.test.trs;

import static com.lanbelor.test.GatewayTestSupport.configure;
import static com.lanbelor.test.GatewayTestSupport.msa;
import static com.lanbelor.test.GatewayTestSupport.sendMllp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.stubs.sts.STSStandIn;
import com.lanbelor.stubs.trs.ElgaTrsStandIn;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.test.security.TestPki;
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
		pixPdq = GatewayTestSupport.startPixPdqManager();
		sts = new STSStandIn(0, Collections.<String> emptySet(), 300, null, null, null);
		sts.start();
		// The key store exists only for this run and is given to every token issuer below, so the
		// server signs its identity assertions with a key issued by the test CA.
		File keyStore = File.createTempFile("trs-issuer", ".jks");
		keyStore.deleteOnExit();
		try (OutputStream out = new FileOutputStream(keyStore)) {
			// The key store and the stored file share the password "changeit", which the issuers
			// are given as keyStorePassword below.
			TestPki.ca("CN=Test CA").issue("CN=SGW TRS").keyStore("changeit").store(out, "changeit".toCharArray());
		}

		SusiCfg cfg = GatewayTestSupport.shippedConfiguration();
		server = GatewayTestSupport.withKey(cfg.filter(), V2Server.class, "TRSServer");
		// Only the first DtoDSService is redirected, so the trs_contact rows this test reads come
		// from the test database.
		GatewayTestSupport.first(cfg.filter(), DtoDSService.class).setAttribute("url", GatewayTestSupport.databaseUrl());
		for (WSEImpl w : GatewayTestSupport.all(cfg.filter(), WSEImpl.class)) {
			String url = w.getAttrVal("url");
			if (url.endsWith("/pix") || url.endsWith("/pdq"))
				configure(w, "url", url.replaceFirst(":\\d+/", ":" + pixPdq.port() + "/"));
			else if (w.getKey().equals("trsWse"))
				configure(w, "url", "http://localhost:" + elga.port() + "/trs");
			else if (w.getKey().equals("stsWse") && w.getParent().getKey().equals("TRS"))
				configure(w, "url", sts.url());
		}
		for (TokenIssuerCfg issuer : GatewayTestSupport.all(cfg.filter(), TokenIssuerCfg.class)) {
			issuer.setAttribute("keyStore", keyStore.getPath());
			issuer.setAttribute("keyStorePassword", "changeit");
		}
		// The actual port is kept for sendMllp, and nothing is sent before every endpoint and
		// issuer has been rewritten.
		port = GatewayTestSupport.startOnFreePort(server, stl);
	}

	@AfterClass
	public static void stop() {
		// Each resource is checked for null because start() may fail part way, leaving later
		// fields unset.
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
		// msa(...)[1] is MSA-1, the acknowledgment code: "AA" accepts, "AE" rejects.
		assertEquals("AA", msa(sendMllp(port, adt("A01", pid, caseID, date)))[1]);
		// a repeat within the tolerance: acknowledged, not stored again
		assertEquals("AA", msa(sendMllp(port, adt("A01", pid, caseID, date)))[1]);
		// Columns follow the SELECT order: 0 trs_id, 1 state, 2 forward_id, 3 forward_state.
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

		// The A11 carries the same case id, so it acts on the row stored by the A01 rather than
		// adding one.
		assertEquals("AA", msa(sendMllp(port, adt("A11", pid, caseID, date)))[1]);
		rows = contacts(caseID);
		assertEquals("2", rows.get(0)[1]);
		assertEquals("6", rows.get(0)[3]);
		assertEquals("INVALIDATED", elga.contacts().get(elgaID).get("state"));
	}

	@Test
	public void patientWithoutNationalIdIsStoredButNotForwarded() throws Exception {
		String caseID = "C" + System.nanoTime();
		int before = elga.contacts().size();
		assertEquals("AA", msa(sendMllp(port, adt("A01", "SGW-1003^^^&" + LOCAL + "&ISO", caseID, now())))[1]);
		List<String[]> rows = contacts(caseID);
		assertEquals(1, rows.size());
		assertNull(rows.get(0)[2]);
		assertEquals(before, elga.contacts().size());
	}

	@Test
	public void patientOfAnUntrustedDomainIsRejected() throws Exception {
		String caseID = "C" + System.nanoTime();
		String[] msa = msa(sendMllp(port, adt("A01", "SGW-1001^^^&1.2.3.4&ISO", caseID, now())));
		assertEquals("AE", msa[1]);
		assertTrue(contacts(caseID).isEmpty());
	}

	private static String now() {
		// HL7 timestamp of 14 digits, second precision, in the JVM's default time zone.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String adt(String trigger, String pid, String caseID, String date) {
		// Index i of the array becomes field PV1-i after joining with "|", since index 0 holds the
		// segment name; 45 entries reach PV1-44, and unset fields stay empty.
		String[] pv1 = new String[45];
		java.util.Arrays.fill(pv1, "");
		pv1[0] = "PV1";
		pv1[1] = "1";
		pv1[2] = "I";
		pv1[4] = "1";
		pv1[19] = caseID;
		pv1[44] = date;
		// MSH-10 gets a fresh "M"+nanoTime on each call, so the repeated A01 in the first test is
		// a new message for the same case and date.
		return "MSH|^~\\&|HIS|SNDFAC|SGW|SGW|" + date + "||ADT^" + trigger + "|M" + System.nanoTime() + "|P|2.5\r"
				+ "EVN|" + trigger + "|" + date + "\r"
				+ "PID|1||" + pid + "||Muster^Max||19700101|M\r"
				+ String.join("|", pv1) + "\r";
	}

	/** trs_id, state, forward id and forward state of the stored contacts of the case */
	private static List<String[]> contacts(String caseID) throws Exception {
		// Yields an empty list when the case has no row, which the untrusted-domain test relies
		// on.
		return GatewayTestSupport.rows("SELECT trs_id, state, forward_id, forward_state FROM trs_contact WHERE case_id = ?", caseID);
	}
}
