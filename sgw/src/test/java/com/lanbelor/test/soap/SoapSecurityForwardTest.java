package com.lanbelor.test.soap;

import static com.lanbelor.test.GatewayTestSupport.PING;
import static com.lanbelor.test.GatewayTestSupport.signedAssertion;
import static com.lanbelor.test.GatewayTestSupport.soapFault;
import static com.lanbelor.test.GatewayTestSupport.soapRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.stubs.ws.BackendWSStandIn;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;

/**
 * The SusiSoapServer of the shipped spiritCfg/SGW (on a free port) with its security transaction forwarding to the
 * backend web service stand-in, driven over HTTP with SOAP 1.2 requests carrying SAML assertions.
 */
public class SoapSecurityForwardTest {

	private static final STL stl = new STL(SoapSecurityForwardTest.class.getName());
	private static SusiSoapServer server;
	private static BackendWSStandIn backend;
	private static TestPki ca;
	private static TestPki sts;

	@BeforeClass
	public static void start() throws Exception {
		ca = TestPki.ca("CN=Test CA");
		sts = ca.issue("CN=Test STS");
		// Only the STS certificate is trusted, so assertions signed by any other certificate of
		// the same CA must fail.
		TestPki.configTrustStore(sts.cert);
		backend = new BackendWSStandIn(0).start();
		server = GatewayTestSupport.first(GatewayTestSupport.shippedConfiguration().filter(), SusiSoapServer.class);
		GatewayTestSupport.configure(GatewayTestSupport.first(server.filter(), WSEImpl.class), "url", "http://localhost:" + backend.port() + "/backend");
		GatewayTestSupport.startOnFreePort(server, stl);
	}

	@AfterClass
	public static void stop() {
		server.stop(stl);
		backend.stop();
	}

	@Test
	public void trustedAssertionIsForwardedAndAnswerReturned() throws Exception {
		// The backend and its received list are shared across tests, so counts are compared with
		// the value at the start rather than checked as absolute numbers.
		int before = backend.received().size();
		Document rsp = post("urn:sgw:backend:Echo", assertion(sts, 5));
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
		// Removing the XML signature element leaves an otherwise valid assertion without a
		// signature.
		Node sig = unsigned.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
		sig.getParentNode().removeChild(sig);
		Element tampered = assertion(sts, 5);
		tampered.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID").item(0).setTextContent("Dr. Evil");
		// A negative number of minutes puts the end of validity in the past.
		Element expired = assertion(sts, -5);
		// Issued by the same CA but missing from the trust store written at class set-up.
		Element untrusted = assertion(ca.issue("CN=Other STS"), 5);
		for (Element a : new Element[] { unsigned, tampered, expired, untrusted }) {
			String fault = soapFault(post("urn:sgw:backend:Echo", a));
			assertTrue(fault, fault.contains("InvalidSecurityToken") && fault.contains("WSSE-0101"));
		}
		// A request with no assertion at all must get WSSE-0100 rather than the code for a bad
		// one.
		String none = soapFault(post("urn:sgw:backend:Echo", null));
		assertTrue(none, none.contains("WSSE-0100"));
		// None of the rejected requests may reach the backend.
		assertEquals(before, backend.received().size());
	}

	@Test
	public void unknownActionGetsFault() throws Exception {
		String fault = soapFault(post("urn:sgw:unknown", assertion(sts, 5)));
		assertTrue(fault, fault.contains("SUSI-0012"));
	}

	/** a bearer assertion signed by the signer, valid from one minute ago until minutes from now */
	private static Element assertion(TestPki signer, int minutes) throws Exception {
		return signedAssertion("urn:test:sts", signer, "Dr. Test", minutes);
	}

	private static Document post(String action, Element assertion) throws Exception {
		return GatewayTestSupport.postSoap(server.port(), soapRequest(action, PING, assertion));
	}
}
