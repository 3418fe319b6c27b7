/*
 * Starts the V3Service of the shipped configuration on a free port, with its endpoint URLs moved
 * to PixPdqManagerStandIn. It posts a PDQ find-candidates query, wrapped in SOAP 1.2 with a signed
 * assertion. The answer is checked for its WS-Addressing action, the query response code, the
 * first patient id, and the target message id that repeats the query's id. start trusts the STS
 * certificate before the server starts.
 */
package com.lanbelor.test.hl7v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.hl7.v3.service.V3Service;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

/**
 * The V3Service of the shipped spiritCfg/SGW (its SusiSoapServer on a free port) forwarding to the PIX/PDQ V3
 * manager stand-in (free port), driven over HTTP with a SOAP 1.2 PDQ query carrying a SAML assertion.
 */
public class V3ServiceTest {

	private static final String HL7 = "urn:hl7-org:v3";

	private static final STL stl = new STL(V3ServiceTest.class.getName());
	private static SusiSoapServer server;
	private static PixPdqManagerStandIn manager;
	private static TestPki sts;

	@BeforeClass
	public static void start() throws Exception {
		// The trust store must hold the STS certificate before the server checks any assertion
		// that request() signs with sts.
		sts = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);
		manager = GatewayTestSupport.startPixPdqManager();
		server = GatewayTestSupport.first(GatewayTestSupport.shippedConfiguration().filter(), SusiSoapServer.class);
		V3Service v3 = GatewayTestSupport.first(server.filter(), V3Service.class);
		// Each endpoint URL of the V3Service keeps its path; only the ":18085/" port segment of
		// the shipped URL is replaced by the manager's port. A URL without that segment stays as
		// it is.
		for (WSEImpl wse : GatewayTestSupport.all(v3.filter(), WSEImpl.class))
			GatewayTestSupport.configure(wse, "url", wse.url().replace(":18085/", ":" + manager.port() + "/"));
		GatewayTestSupport.startOnFreePort(server, stl);
	}

	@AfterClass
	public static void stop() {
		// The null checks keep a failure in start from adding a NullPointerException in stop.
		if (server != null) server.stop(stl);
		if (manager != null) manager.stop();
	}

	@Test
	public void pdqQueryIsForwardedToThePdqSupplierAndItsAnswerReturned() throws Exception {
		FindCandidatesCreator creator = new FindCandidatesCreator();
		creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), null);
		creator.addReceiver(IdentifierCreator.createIdentifier("1.2.40.0.34.99.4613.10.2", null), null);
		// The query asks only for family name Huber; the answer's first patient must have id
		// SGW-1003.
		creator.addLivingSubjectNameFamily("Huber", false);

		Document rsp = GatewayTestSupport.postSoap(server.port(), request("urn:hl7-org:v3:PRPA_IN201305UV02", MessageMarshaller.toDocument(creator.getMessage())));
		assertEquals("urn:hl7-org:v3:PRPA_IN201306UV02", rsp.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action").item(0).getTextContent());
		Element answer = (Element) rsp.getElementsByTagNameNS(HL7, "PRPA_IN201306UV02").item(0);
		assertTrue(answer != null);
		assertEquals("OK", ((Element) answer.getElementsByTagNameNS(HL7, "queryResponseCode").item(0)).getAttribute("code"));
		Element patientId = (Element) ((Element) answer.getElementsByTagNameNS(HL7, "patient").item(0)).getElementsByTagNameNS(HL7, "id").item(0);
		assertEquals("SGW-1003", patientId.getAttribute("extension"));
		// The answer's targetMessage id equals the id of the query that was sent, which ties the
		// reply to this request.
		assertEquals(creator.getMessage().getId().getExtension(),
				((Element) ((Element) answer.getElementsByTagNameNS(HL7, "targetMessage").item(0)).getElementsByTagNameNS(HL7, "id").item(0)).getAttribute("extension"));
	}

	/** the SOAP 1.2 request of the HL7 v3 message with a signed assertion in the WS-Security header */
	private static byte[] request(String action, Document message) throws Exception {
		// An envelope with the action and an empty body is parsed. The HL7 message is then
		// deep-imported into that document, because a node cannot be appended across documents,
		// and appended to Body. withAssertion adds the signed assertion and returns the bytes.
		Document soap = new XmlReader().read(GatewayTestSupport.soapEnvelope(action, "").getBytes(StandardCharsets.UTF_8));
		soap.getElementsByTagNameNS(GatewayTestSupport.SOAP12_NS, "Body").item(0).appendChild(soap.importNode(message.getDocumentElement(), true));
		return GatewayTestSupport.withAssertion(soap, GatewayTestSupport.signedAssertion("urn:test:sts", sts, "Dr. Test", 5));
	}
}
