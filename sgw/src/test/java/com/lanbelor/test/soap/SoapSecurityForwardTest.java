package com.lanbelor.test.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.stubs.ws.BackendWSStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * The SusiSoapServer of the shipped spiritCfg/SGW (on a free port) with its security transaction forwarding to the
 * backend web service stand-in, driven over HTTP with SOAP 1.2 requests carrying SAML assertions.
 */
public class SoapSecurityForwardTest {

	private static final String SOAP = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
			+ "<s:Header><wsa:Action>%s</wsa:Action><wsa:MessageID>urn:uuid:%s</wsa:MessageID></s:Header>"
			+ "<s:Body><ping xmlns=\"urn:test\"><patient>4711</patient></ping></s:Body></s:Envelope>";

	private static final STL stl = new STL(SoapSecurityForwardTest.class.getName());
	private static SusiSoapServer server;
	private static BackendWSStandIn backend;
	private static TestPki ca;
	private static TestPki sts;

	@BeforeClass
	public static void start() throws Exception {
		ca = TestPki.ca("CN=Test CA");
		sts = ca.issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);
		backend = new BackendWSStandIn(0).start();
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		server = (SusiSoapServer) cfg.filter().findObjects(new COBIteratorFilterClass(SusiSoapServer.class)).get(0);
		WSEImpl wse = (WSEImpl) server.filter().findObjects(new COBIteratorFilterClass(WSEImpl.class)).get(0);
		wse.setAttribute("url", "http://localhost:" + backend.port() + "/backend");
		wse.afterInitCS();
		server.setAttribute("port", "0");
		server.start(stl);
	}

	@AfterClass
	public static void stop() {
		server.stop(stl);
		backend.stop();
	}

	@Test
	public void trustedAssertionIsForwardedAndAnswerReturned() throws Exception {
		int before = backend.received().size();
		Document rsp = post(request("urn:sgw:backend:Echo", assertion(sts, 5)));
		Element echo = (Element) rsp.getElementsByTagNameNS("urn:sgw:standin:backend", "echo").item(0);
		assertEquals("urn:sgw:backend:Echo", echo.getAttribute("action"));
		assertEquals("1", echo.getAttribute("assertions"));
		assertEquals("ping", ((Element) echo.getElementsByTagNameNS("urn:sgw:standin:backend", "received").item(0)).getAttribute("name"));
		assertEquals("4711", echo.getElementsByTagNameNS("urn:sgw:standin:backend", "value").item(0).getTextContent());
		assertEquals(before + 1, backend.received().size());
	}

	@Test
	public void unsignedTamperedExpiredOrUntrustedAssertionGetsFault() throws Exception {
		int before = backend.received().size();
		Element unsigned = assertion(sts, 5);
		Node sig = unsigned.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
		sig.getParentNode().removeChild(sig);
		Element tampered = assertion(sts, 5);
		tampered.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID").item(0).setTextContent("Dr. Evil");
		Element expired = assertion(sts, -5);
		Element untrusted = assertion(ca.issue("CN=Other STS"), 5);
		for (Element a : new Element[] { unsigned, tampered, expired, untrusted }) {
			String fault = fault(post(request("urn:sgw:backend:Echo", a)));
			assertTrue(fault, fault.contains("InvalidSecurityToken") && fault.contains("WSSE-0101"));
		}
		String none = fault(post(request("urn:sgw:backend:Echo", null)));
		assertTrue(none, none.contains("WSSE-0100"));
		assertEquals(before, backend.received().size());
	}

	@Test
	public void unknownActionGetsFault() throws Exception {
		String fault = fault(post(request("urn:sgw:unknown", assertion(sts, 5))));
		assertTrue(fault, fault.contains("SUSI-0012"));
	}

	/** a bearer assertion signed by the signer, valid from one minute ago until minutes from now */
	private static Element assertion(TestPki signer, int minutes) throws Exception {
		SessionContext ctx = new SessionContext();
		ctx.setIssuerValue("urn:test:sts");
		ctx.setPrivateKey(signer.keys.getPrivate());
		ctx.setCertificates(Collections.singletonList(signer.cert));
		ctx.setSubject("Dr. Test");
		ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		ctx.setNotBefore(new DateTime().minusMinutes(Math.max(1, -2 * minutes)));
		ctx.setNotOnOrAfter(new DateTime().plusMinutes(minutes));
		return new AssertionBuilder(ctx).getDOM();
	}

	/** the request with the assertion (if any) in the WS-Security header */
	private static byte[] request(String action, Element assertion) throws Exception {
		Document soap = new XmlReader().read(new ByteArrayInputStream(String.format(SOAP, action, java.util.UUID.randomUUID()).getBytes("UTF-8")));
		if (assertion != null)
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
