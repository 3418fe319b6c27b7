package com.lanbelor.test.hl7v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.hl7.v3.service.V3Service;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * The V3Service of the shipped spiritCfg/SGW (its SusiSoapServer on a free port) forwarding to the PIX/PDQ V3
 * manager stand-in (free port), driven over HTTP with a SOAP 1.2 PDQ query carrying a SAML assertion.
 */
public class V3ServiceTest {

	private static final String HL7 = "urn:hl7-org:v3";
	private static final String SOAP = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
			+ "<s:Header><wsa:Action>%s</wsa:Action><wsa:MessageID>urn:uuid:%s</wsa:MessageID></s:Header><s:Body/></s:Envelope>";

	private static final STL stl = new STL(V3ServiceTest.class.getName());
	private static SusiSoapServer server;
	private static PixPdqManagerStandIn manager;
	private static TestPki sts;

	@BeforeClass
	public static void start() throws Exception {
		sts = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);
		manager = new PixPdqManagerStandIn("stubs/src/main/resources/pixpdq/patients.txt");
		manager.start(0);
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		server = (SusiSoapServer) cfg.filter().findObjects(new COBIteratorFilterClass(SusiSoapServer.class)).get(0);
		V3Service v3 = (V3Service) server.filter().findObjects(new COBIteratorFilterClass(V3Service.class)).get(0);
		for (Object o : v3.filter().findObjects(new COBIteratorFilterClass(WSEImpl.class))) {
			WSEImpl wse = (WSEImpl) o;
			wse.setAttribute("url", wse.url().replace(":18085/", ":" + manager.port() + "/"));
			wse.afterInitCS();
		}
		server.setAttribute("port", "0");
		server.start(stl);
	}

	@AfterClass
	public static void stop() {
		if (server != null) server.stop(stl);
		if (manager != null) manager.stop();
	}

	@Test
	public void pdqQueryIsForwardedToThePdqSupplierAndItsAnswerReturned() throws Exception {
		FindCandidatesCreator creator = new FindCandidatesCreator();
		creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), null);
		creator.addReceiver(IdentifierCreator.createIdentifier("1.2.40.0.34.99.4613.10.2", null), null);
		creator.addLivingSubjectNameFamily("Huber", false);

		Document rsp = post(request("urn:hl7-org:v3:PRPA_IN201305UV02", MessageMarshaller.toDocument(creator.getMessage())));
		assertEquals("urn:hl7-org:v3:PRPA_IN201306UV02", rsp.getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action").item(0).getTextContent());
		Element answer = (Element) rsp.getElementsByTagNameNS(HL7, "PRPA_IN201306UV02").item(0);
		assertTrue(answer != null);
		assertEquals("OK", ((Element) answer.getElementsByTagNameNS(HL7, "queryResponseCode").item(0)).getAttribute("code"));
		Element patientId = (Element) ((Element) answer.getElementsByTagNameNS(HL7, "patient").item(0)).getElementsByTagNameNS(HL7, "id").item(0);
		assertEquals("SGW-1003", patientId.getAttribute("extension"));
		assertEquals(creator.getMessage().getId().getExtension(),
				((Element) ((Element) answer.getElementsByTagNameNS(HL7, "targetMessage").item(0)).getElementsByTagNameNS(HL7, "id").item(0)).getAttribute("extension"));
	}

	/** the SOAP 1.2 request of the HL7 v3 message with a signed assertion in the WS-Security header */
	private static byte[] request(String action, Document message) throws Exception {
		Document soap = new XmlReader().read(new ByteArrayInputStream(String.format(SOAP, action, UUID.randomUUID()).getBytes("UTF-8")));
		soap.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body").item(0).appendChild(soap.importNode(message.getDocumentElement(), true));
		SessionContext ctx = new SessionContext();
		ctx.setIssuerValue("urn:test:sts");
		ctx.setPrivateKey(sts.keys.getPrivate());
		ctx.setCertificates(Collections.singletonList(sts.cert));
		ctx.setSubject("Dr. Test");
		ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		ctx.setNotBefore(new DateTime().minusMinutes(1));
		ctx.setNotOnOrAfter(new DateTime().plusMinutes(5));
		new WSSE11SoapSecurity(soap).addSAML2Assertion((Assertion) SAML2Utilities.fromElement(new AssertionBuilder(ctx).getDOM()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlSerializer().serialize(soap, out);
		return out.toByteArray();
	}

	private static Document post(byte[] rq) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		try (OutputStream os = con.getOutputStream()) {
			os.write(rq);
		}
		try (InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream()) {
			return new XmlReader().read(in.readAllBytes());
		}
	}
}
