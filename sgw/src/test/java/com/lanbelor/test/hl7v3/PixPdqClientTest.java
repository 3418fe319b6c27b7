/*
 * Configures a PixClient and a PdqClient from a code system written to a temporary directory, both
 * aimed at PixPdqManagerStandIn on a free port, then runs PIX and PDQ queries against the patients
 * that manager serves. start points CSReaderJDOM at that directory only while the SusiCfg is read
 * and restores the previous directory afterwards. The tests share pix, pdq and the manager. The
 * PDQ continuation test keeps its query state in its own consumer only.
 */
package com.lanbelor.test.hl7v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.translog.log.msg.STL;

/**
 * PixClient and PdqClient configured as in spiritCfg/SGW, against the PIX/PDQ V3 manager stand-in
 * (started on a free port) with its patient file.
 */
public class PixPdqClientTest {

	/**
	 * LOCAL is the domain root that queried patient ids are sent with; NATIONAL is the domain
	 * whose ids the answers are checked for.
	 */
	private static final String LOCAL = "1.2.40.0.34.99.4613.3.1";
	private static final String NATIONAL = "1.2.40.0.10.1.4.3.1";

	private static PixPdqManagerStandIn manager;
	private static PixV3ClientResource pix;
	private static PdqV3ClientResource pdq;
	// with a context id: the ELGA context header (mustUnderstand) goes out with each query
	private final STL stl = new STL(PixPdqClientTest.class.getName(), "ctx-4711");

	@BeforeClass
	public static void start() throws Exception {
		manager = GatewayTestSupport.startPixPdqManager();
		// Both clients get the same sending and receiving device ids, written as IIResource lines
		// inside each client element.
		String client = "\t\t\t<IIResource key=\"sendingDevice\" root=\"1.2.40.0.34.99.4613.10.1\"/>\n"
				+ "\t\t\t<IIResource key=\"receiverDevice\" root=\"1.2.40.0.34.99.4613.10.2\"/>\n";
		File dir = Files.createTempDirectory("hl7v3cfg").toFile();
		// The code system holds a PixClient and a PdqClient element, each with a WSE whose url is
		// the manager's /pix or /pdq path on the port it took.
		GatewayTestSupport.writeCodeSystem(dir, "HL7V3TEST", "\t<PixClient key=\"PixClient\">\n\t\t<WSE key=\"WSE\" url=\"http://localhost:" + manager.port() + "/pix\"/>\n" + client
				+ "\t</PixClient>\n\t<PdqClient key=\"PdqClient\">\n\t\t<WSE key=\"WSE\" url=\"http://localhost:" + manager.port() + "/pdq\"/>\n" + client
				+ "\t</PdqClient>\n");
		COBClassModelHl7Client.init();
		String before = CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR();
		// The directory is switched only while HL7V3TEST is read. The finally block restores the
		// old value even if reading fails, so other code keeps reading code systems from where it
		// did before.
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(dir.getPath());
		try {
			// HL7V3TEST is defined with SusiCfgImpl as its class and read as a SusiCfg; first()
			// then picks the PixV3ClientResource and the PdqV3ClientResource out of it.
			new CodeSystemDef("HL7V3TEST", "com.lanbelor.susi.core.SusiCfgImpl");
			SusiCfg cfg = new SUSICfgAccess("HL7V3TEST").cs();
			pix = GatewayTestSupport.first(cfg.filter(), PixV3ClientResource.class);
			pdq = GatewayTestSupport.first(cfg.filter(), PdqV3ClientResource.class);
		} finally {
			CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(before);
		}
	}

	@AfterClass
	public static void stop() {
		manager.stop();
	}

	@Test
	public void pixReturnsTheIdsOfAKnownPatient() throws Exception {
		// SGW-1001 in the LOCAL domain is a known patient; its list of national ids holds exactly
		// one entry.
		PixQueryRsp rsp = pix.queryForIdentfiers(new PatIdImpl("SGW-1001", LOCAL, null), null, stl, null);
		assertTrue(rsp.isSuccess());
		assertTrue(rsp.patientExists());
		List<PatID> national = rsp.getIDsPerDomain(NATIONAL);
		assertEquals(1, national.size());
		assertEquals("1001010170", national.get(0).getID());
	}

	@Test
	public void pixAnswersNotFoundForAnUnknownPatient() throws Exception {
		// An unknown patient still gives a successful query; only patientExists is false.
		PixQueryRsp rsp = pix.queryForIdentfiers(new PatIdImpl("SGW-9999", LOCAL, null), null, stl, null);
		assertTrue(rsp.isSuccess());
		assertFalse(rsp.patientExists());
	}

	@Test
	public void pdqFindsAPatientByDemographics() throws Exception {
		PdqV3Consumer consumer = pdq.createConsumer(stl, null);
		consumer.addNameFamily("Muster");
		consumer.addNameGiven("Erika");
		consumer.setBirthTime("19800202");
		// Family name, given name and birth time narrow the result to one patient, whose grouped
		// ids must include the national id checked below.
		PdqResponse rsp = consumer.findCandidatesQuery();
		assertEquals(null, rsp.getThrowable());
		assertEquals("OK", rsp.getQueryResponseCode().getCode());
		assertEquals(1, rsp.getPatients().size());
		boolean hasNational = false;
		// The |= keeps hasNational true once any id has matched, whatever the ids after it are.
		for (II id : PatientExtractor.extractGroupedIDs(rsp.getPatients().get(0)))
			hasNational |= NATIONAL.equals(id.getRoot()) && "2002020280".equals(id.getExtension());
		assertTrue(hasNational);
	}

	@Test
	public void pdqByIdContinuesAndCancels() throws Exception {
		PdqV3Consumer consumer = pdq.createConsumer(stl, null);
		consumer.addNameFamily("Muster");
		consumer.setQuantity(1);
		// With quantity 1 the first answer holds one patient and reports 1 remaining, so two
		// patients match the family name.
		PdqResponse first = consumer.findCandidatesQuery();
		assertEquals(1, first.getPatients().size());
		assertEquals(1, first.getResultRemainingQuantity().getValue().intValue());
		// The continuation must carry the query id from the first answer; it returns the last
		// match and 0 remaining.
		consumer.setQueryId(first.getQueryId());
		PdqResponse next = consumer.activateQueryContinue();
		assertEquals(1, next.getPatients().size());
		assertEquals(0, next.getResultRemainingQuantity().getValue().intValue());
		// the query is finished: the supplier no longer knows it
		assertEquals("AE", consumer.activateQueryCancel().getQueryResponseCode().getCode());
	}
}
