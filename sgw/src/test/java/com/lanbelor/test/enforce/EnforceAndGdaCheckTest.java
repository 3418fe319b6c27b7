package com.lanbelor.test.enforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.stubs.hpd.GdaIndexStandIn;
import com.lanbelor.stubs.ws.BackendWSStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * The EnforceService of the shipped spiritCfg/SGW (SOAP server on a free port, the policy of spiritCfg/policies),
 * forwarding to the backend web service stand-in and asking the GDA index stand-in, driven over HTTP with SOAP 1.2
 * requests carrying signed SAML assertions.
 */
public class EnforceAndGdaCheckTest {

	private static final String SOAP = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
			+ "<s:Header><wsa:Action>%s</wsa:Action><wsa:MessageID>urn:uuid:%s</wsa:MessageID></s:Header>"
			+ "<s:Body><ping xmlns=\"urn:test\"><patient>4711</patient></ping></s:Body></s:Envelope>";
	private static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
	private static final String ORG = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";

	private static final STL stl = new STL(EnforceAndGdaCheckTest.class.getName());
	private static SusiSoapServer server;
	private static BackendWSStandIn backend;
	private static GdaIndexStandIn gdaIndex;
	private static TestPki sts;

	@BeforeClass
	public static void start() throws Exception {
		sts = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);
		backend = new BackendWSStandIn(0).start();
		gdaIndex = new GdaIndexStandIn("stubs/src/main/resources/hpd/organisations.txt");
		gdaIndex.start(0);
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		server = (SusiSoapServer) cfg.filter().findObjects(new COBIteratorFilterClass(SusiSoapServer.class)).get(0);
		for (CodeObject service : server.filter().findObjects(new COBIteratorFilterClass(SusiSoapService.class)))
			if ("EnforceService".equals(service.getKey()))
				for (CodeObject o : ((SusiSoapService) service).filter().findObjects(new COBIteratorFilterClass(WSEImpl.class))) {
					WSEImpl wse = (WSEImpl) o;
					wse.setAttribute("url", "backend".equals(wse.getKey()) ? "http://localhost:" + backend.port() + "/backend"
							: "http://localhost:" + gdaIndex.port() + "/hpd");
					wse.afterInitCS();
				}
		server.setAttribute("port", "0");
		server.start(stl);
	}

	@AfterClass
	public static void stop() {
		server.stop(stl);
		backend.stop();
		gdaIndex.stop();
	}

	@Test
	public void permittedRoleIsForwardedDeniedRoleGetsAccessDenied() throws Exception {
		int before = backend.received().size();
		Document rsp = post(request("urn:sgw:enforce:Echo", assertion("doctor", "1.2.40.0.34.99.4613:4711")));
		Element echo = (Element) rsp.getElementsByTagNameNS("urn:sgw:standin:backend", "echo").item(0);
		assertTrue(rsp.getDocumentElement().getTextContent(), echo != null);
		assertEquals("urn:sgw:enforce:Echo", echo.getAttribute("action"));
		assertEquals(before + 1, backend.received().size());

		String fault = fault(post(request("urn:sgw:enforce:Echo", assertion("nurse", "1.2.40.0.34.99.4613:4711"))));
		assertTrue(fault, fault.contains("ENFORCE-0001"));
		assertEquals(before + 1, backend.received().size());
	}

	@Test
	public void organisationWithElgaRolePassesOthersFailAuthentication() throws Exception {
		int before = backend.received().size();
		Document rsp = post(request("urn:sgw:gdai:Echo", assertion("nurse", "1.2.40.0.34.99.4613:4712")));
		assertEquals(rsp.getDocumentElement().getTextContent(), 1, rsp.getElementsByTagNameNS("urn:sgw:standin:backend", "echo").getLength());
		assertEquals(before + 1, backend.received().size());

		// 4713 is in the GDA index without ELGA role, 9999 is not in it
		for (String org : new String[] { "1.2.40.0.34.99.4613:4713", "1.2.40.0.34.99.4613:9999" }) {
			String fault = fault(post(request("urn:sgw:gdai:Echo", assertion("doctor", org))));
			assertTrue(fault, fault.contains("FailedAuthentication"));
		}
		assertEquals(before + 1, backend.received().size());
	}

	/** a bearer assertion signed by the STS with the role and organisation attributes */
	private static Element assertion(String role, String organisation) throws Exception {
		SessionContext ctx = new SessionContext();
		ctx.setIssuerValue("urn:test:sts");
		ctx.setPrivateKey(sts.keys.getPrivate());
		ctx.setCertificates(Collections.singletonList(sts.cert));
		ctx.setSubject("Dr. Test");
		ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		ctx.setNotBefore(new DateTime().minusMinutes(1));
		ctx.setNotOnOrAfter(new DateTime().plusMinutes(5));
		List<Attribute> attrs = new ArrayList<Attribute>();
		attrs.add(attribute(ROLE, role));
		attrs.add(attribute(ORG, organisation));
		ctx.setAttributeList(attrs);
		return new AssertionBuilder(ctx).getDOM();
	}

	private static Attribute attribute(String name, String value) {
		return new Attribute() {
			public String getName() { return name; }
			public String getFriendlyName() { return null; }
			public String getNameFormat() { return "urn:oasis:names:tc:SAML:2.0:attrname-format:uri"; }
			public String getValue() { return value; }
		};
	}

	/** the request with the assertion in the WS-Security header */
	private static byte[] request(String action, Element assertion) throws Exception {
		Document soap = new XmlReader().read(new ByteArrayInputStream(String.format(SOAP, action, UUID.randomUUID()).getBytes("UTF-8")));
		new WSSE11SoapSecurity(soap).addSAML2Assertion((Assertion) SAML2Utilities.fromElement(assertion));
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

	/** the fault subcodes and reason of the response */
	private static String fault(Document rsp) {
		Node f = rsp.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Fault").item(0);
		assertTrue("no fault", f != null);
		return f.getTextContent();
	}
}
