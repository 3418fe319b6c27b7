package com.lanbelor.test.wstrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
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
import org.w3c.dom.NodeList;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.stubs.sts.STSStandIn;
import com.lanbelor.stubs.ws.BackendWSStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * The STSService of the shipped spiritCfg/SGW (SOAP server on a free port): the assertion of a request is validated by
 * the STS stand-in, which issues the HCP assertion forwarded to the backend web service stand-in (cached for the subject).
 */
public class STSGatewayTest {

	private static final String SOAP = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
			+ "<s:Header><wsa:Action>urn:sgw:sts:Echo</wsa:Action><wsa:MessageID>urn:uuid:%s</wsa:MessageID></s:Header>"
			+ "<s:Body><ping xmlns=\"urn:test\"><patient>4711</patient></ping></s:Body></s:Envelope>";
	private static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";

	private static final STL stl = new STL(STSGatewayTest.class.getName());
	private static SusiSoapServer server;
	private static BackendWSStandIn backend;
	private static STSStandIn sts;
	private static TestPki idp;

	@BeforeClass
	public static void start() throws Exception {
		// the STS signs with the key of the identity assertions the clients send, so it accepts them in a Validate
		idp = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		sts = new STSStandIn(0, Collections.<String> emptySet(), 300, idp.keyStore("changeit"), "key", "changeit".toCharArray());
		sts.start();
		backend = new BackendWSStandIn(0).start();
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		server = (SusiSoapServer) cfg.filter().findObjects(new COBIteratorFilterClass(SusiSoapServer.class)).get(0);
		for (CodeObject service : server.filter().findObjects(new COBIteratorFilterClass(SusiSoapService.class)))
			if ("STSService".equals(service.getKey()))
				for (CodeObject o : ((SusiSoapService) service).filter().findObjects(new COBIteratorFilterClass(WSEImpl.class))) {
					WSEImpl wse = (WSEImpl) o;
					wse.setAttribute("url", "stsWse".equals(wse.getKey()) ? sts.url() : "http://localhost:" + backend.port() + "/backend");
					wse.afterInitCS();
				}
		server.setAttribute("port", "0");
		server.start(stl);
	}

	@AfterClass
	public static void stop() {
		server.stop(stl);
		backend.stop();
		sts.stop();
	}

	@Test
	public void stsAssertionIsAddedAndReusedFromTheCache() throws Exception {
		String subject = "Dr. Cache " + UUID.randomUUID();
		int issued = sts.issued();
		Document rsp = post(identityAssertion(subject, "urn:role:doctor"));
		assertEquals("1", ((Element) rsp.getElementsByTagNameNS("urn:sgw:standin:backend", "echo").item(0)).getAttribute("assertions"));
		assertEquals(issued + 1, sts.issued());
		Element hcp = forwardedAssertion();
		assertEquals("urn:lanbelor:stubs:sts", text(hcp, "Issuer"));
		assertEquals(subject, text(hcp, "NameID"));
		List<String> attrs = attributeValues(hcp);
		assertTrue(attrs.toString(), attrs.contains("TokenType=" + WSTClaimTSConstants.URI_TokenType_HCP));
		assertTrue(attrs.toString(), attrs.contains(WSTClaimTSConstants.URI_RequestedRole + "=urn:role:doctor"));

		// a new request of the subject within the lifetime: the cached assertion, the STS is not asked again
		post(identityAssertion(subject, "urn:role:doctor"));
		assertEquals(issued + 1, sts.issued());
		assertEquals(hcp.getAttribute("ID"), forwardedAssertion().getAttribute("ID"));
	}

	@Test
	public void assertionTheStsFindsInvalidGetsFault() throws Exception {
		int issued = sts.issued();
		int invalid = sts.invalid();
		int forwarded = backend.received().size();
		Element tampered = identityAssertion("Dr. Tamper", "urn:role:nurse");
		tampered.getElementsByTagNameNS(SAML2_NS, "AttributeValue").item(0).setTextContent("urn:role:doctor");
		Document rsp = post(tampered);
		assertTrue(rsp.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Fault").getLength() == 1);
		assertEquals(invalid + 1, sts.invalid());
		assertEquals(issued, sts.issued());
		assertEquals(forwarded, backend.received().size());
	}

	/** an identity assertion signed with the STS key, with its token type and the role */
	private static Element identityAssertion(String subject, String role) throws Exception {
		SessionContext ctx = new SessionContext();
		ctx.setIssuerValue("urn:test:idp");
		ctx.setPrivateKey(idp.keys.getPrivate());
		ctx.setCertificates(Collections.singletonList(idp.cert));
		ctx.setSubject(subject);
		ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		ctx.setNotBefore(new DateTime().minusMinutes(1));
		ctx.setNotOnOrAfter(new DateTime().plusMinutes(5));
		ctx.setAttributeList(Arrays.asList(attribute(ROLE, role), attribute("TokenType", WSTClaimTSConstants.URI_TokenType_USER1_ASSERTION.toString())));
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

	/** the assertion of the last request the backend received */
	private static Element forwardedAssertion() {
		Document last = backend.received().get(backend.received().size() - 1);
		return (Element) last.getElementsByTagNameNS(SAML2_NS, "Assertion").item(0);
	}

	private static String text(Element e, String localName) {
		return e.getElementsByTagNameNS(SAML2_NS, localName).item(0).getTextContent().trim();
	}

	/** "Name=value" of each saml:Attribute */
	private static List<String> attributeValues(Element assertion) {
		List<String> l = new java.util.ArrayList<String>();
		NodeList attrs = assertion.getElementsByTagNameNS(SAML2_NS, "Attribute");
		for (int i = 0; i < attrs.getLength(); i++)
			l.add(((Element) attrs.item(i)).getAttribute("Name") + "=" + text((Element) attrs.item(i), "AttributeValue"));
		return l;
	}

	private static Document post(Element assertion) throws Exception {
		Document soap = new XmlReader().read(new ByteArrayInputStream(String.format(SOAP, UUID.randomUUID()).getBytes("UTF-8")));
		new WSSE11SoapSecurity(soap).addSAML2Assertion((Assertion) SAML2Utilities.fromElement(assertion));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlSerializer().serialize(soap, out);
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		try (OutputStream os = con.getOutputStream()) {
			os.write(out.toByteArray());
		}
		try (InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream()) {
			return new XmlReader().read(in.readAllBytes());
		}
	}
}
