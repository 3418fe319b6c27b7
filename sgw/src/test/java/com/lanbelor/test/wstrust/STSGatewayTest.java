package com.lanbelor.test.wstrust;

import static com.lanbelor.test.GatewayTestSupport.PING;
import static com.lanbelor.test.GatewayTestSupport.attribute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.stubs.sts.STSStandIn;
import com.lanbelor.stubs.ws.BackendWSStandIn;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTClaimTSConstants;

/**
 * The STSService of the shipped spiritCfg/SGW (SOAP server on a free port): the assertion of a request is validated by
 * the STS stand-in, which issues the HCP assertion forwarded to the backend web service stand-in (cached for the subject).
 */
public class STSGatewayTest {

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
		server = GatewayTestSupport.first(GatewayTestSupport.shippedConfiguration().filter(), SusiSoapServer.class);
		SusiSoapService service = GatewayTestSupport.withKey(server.filter(), SusiSoapService.class, "STSService");
		for (WSEImpl wse : GatewayTestSupport.all(service.filter(), WSEImpl.class))
			GatewayTestSupport.configure(wse, "url", "stsWse".equals(wse.getKey()) ? sts.url() : "http://localhost:" + backend.port() + "/backend");
		GatewayTestSupport.startOnFreePort(server, stl);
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
		return GatewayTestSupport.signedAssertion("urn:test:idp", idp, subject, 5, attribute(ROLE, role),
				attribute("TokenType", WSTClaimTSConstants.URI_TokenType_USER1_ASSERTION.toString()));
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
		return GatewayTestSupport.postSoap(server.port(), GatewayTestSupport.soapRequest("urn:sgw:sts:Echo", PING, assertion));
	}
}
