/*
 * Starts the EnforceService of the shipped configuration on a free port and points its web service
 * endpoints at a local BackendWSStandIn and GdaIndexStandIn. It then drives the service over HTTP
 * with SOAP requests that carry SAML assertions signed by a test STS. start builds the PKI and
 * trust store first, so the assertions that post signs later are accepted, then rewires every
 * WSEImpl URL, and only then starts the server. The two request tests read backend.received()
 * before and after, so they hold in any run order. The third test resolves XACML policy references
 * directly against the service's PolicyFsCacheProvider, without HTTP.
 */
package com.lanbelor.test.enforce;

import static com.lanbelor.test.GatewayTestSupport.PING;
import static com.lanbelor.test.GatewayTestSupport.attribute;
import static com.lanbelor.test.GatewayTestSupport.signedAssertion;
import static com.lanbelor.test.GatewayTestSupport.soapFault;
import static com.lanbelor.test.GatewayTestSupport.soapRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.cache.entry.ElementCacheEntry;
import com.lanbelor.stubs.hpd.GdaIndexStandIn;
import com.lanbelor.stubs.ws.BackendWSStandIn;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.susi.enforce.policy.provider.PolicyFsCacheProvider;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

/**
 * The EnforceService of the shipped spiritCfg/SGW (SOAP server on a free port, the policy of spiritCfg/policies),
 * forwarding to the backend web service stand-in and asking the GDA index stand-in, driven over HTTP with SOAP 1.2
 * requests carrying signed SAML assertions.
 */
public class EnforceAndGdaCheckTest {

	/**
	 * ROLE and ORG are the SAML attribute names under which post sends the role and organisation.
	 * XACML is the namespace that xacml() adds to test policies and that the assertions search in.
	 */
	private static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
	private static final String ORG = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	private static final String XACML = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";

	private static final STL stl = new STL(EnforceAndGdaCheckTest.class.getName());
	private static SusiSoapServer server;
	private static BackendWSStandIn backend;
	private static GdaIndexStandIn gdaIndex;
	private static TestPki sts;

	@BeforeClass
	public static void start() throws Exception {
		// The STS certificate comes from a fresh CA and goes into the trust store, so that
		// assertions signed with sts validate at the gateway.
		sts = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);
		backend = new BackendWSStandIn(0).start();
		gdaIndex = new GdaIndexStandIn("stubs/src/main/resources/hpd/organisations.txt");
		gdaIndex.start(0);
		server = GatewayTestSupport.first(GatewayTestSupport.shippedConfiguration().filter(), SusiSoapServer.class);
		SusiSoapService service = GatewayTestSupport.withKey(server.filter(), SusiSoapService.class, "EnforceService");
		// Each WSEImpl of the EnforceService gets a local URL: the one keyed "backend" goes to the
		// backend's /backend path, every other one to the GDA index's /hpd path. This must happen
		// before startOnFreePort.
		for (WSEImpl wse : GatewayTestSupport.all(service.filter(), WSEImpl.class))
			GatewayTestSupport.configure(wse, "url", "backend".equals(wse.getKey()) ? "http://localhost:" + backend.port() + "/backend"
					: "http://localhost:" + gdaIndex.port() + "/hpd");
		GatewayTestSupport.startOnFreePort(server, stl);
	}

	@AfterClass
	public static void stop() {
		server.stop(stl);
		backend.stop();
		gdaIndex.stop();
	}

	@Test
	public void permittedRoleIsForwardedDeniedRoleGetsAccessDenied() throws Exception {
		// The count is taken first because other tests in this class also add to the backend's
		// received list. It rises by one for the permitted doctor and stays the same for the
		// denied nurse, which shows the denial happens before forwarding.
		int before = backend.received().size();
		Document rsp = post("urn:sgw:enforce:Echo", "doctor", "1.2.40.0.34.99.4613:4711");
		Element echo = (Element) rsp.getElementsByTagNameNS("urn:sgw:standin:backend", "echo").item(0);
		// The whole response text is the failure message, so an unexpected fault appears in the
		// report.
		assertTrue(rsp.getDocumentElement().getTextContent(), echo != null);
		assertEquals("urn:sgw:enforce:Echo", echo.getAttribute("action"));
		assertEquals(before + 1, backend.received().size());

		String fault = soapFault(post("urn:sgw:enforce:Echo", "nurse", "1.2.40.0.34.99.4613:4711"));
		assertTrue(fault, fault.contains("ENFORCE-0001"));
		assertEquals(before + 1, backend.received().size());
	}

	@Test
	public void organisationWithElgaRolePassesOthersFailAuthentication() throws Exception {
		int before = backend.received().size();
		// Under the gdai action the role is not what decides: a nurse whose organisation is in the
		// GDA index with ELGA role is forwarded.
		Document rsp = post("urn:sgw:gdai:Echo", "nurse", "1.2.40.0.34.99.4613:4712");
		assertEquals(rsp.getDocumentElement().getTextContent(), 1, rsp.getElementsByTagNameNS("urn:sgw:standin:backend", "echo").getLength());
		assertEquals(before + 1, backend.received().size());

		// 4713 is in the GDA index without ELGA role, 9999 is not in it
		for (String org : new String[] { "1.2.40.0.34.99.4613:4713", "1.2.40.0.34.99.4613:9999" }) {
			// Both organisations get FailedAuthentication even with the doctor role, and nothing
			// reaches the backend, as the unchanged count after the loop shows.
			String fault = soapFault(post("urn:sgw:gdai:Echo", "doctor", org));
			assertTrue(fault, fault.contains("FailedAuthentication"));
		}
		assertEquals(before + 1, backend.received().size());
	}

	@Test
	public void nestedReferencesAreInlinedInTheCopyAndTheCachedPolicyStays() throws Exception {
		// This is the cache of the running EnforceService, found under the SusiSoapService keyed
		// EnforceService.
		PolicyFsCacheProvider cache = GatewayTestSupport.first(
				GatewayTestSupport.withKey(server.filter(), SusiSoapService.class, "EnforceService").filter(), PolicyFsCacheProvider.class);
		Element middle = xacml("<PolicySet PolicySetId='urn:test:middle'><PolicyIdReference>urn:test:inner</PolicyIdReference></PolicySet>");
		// inner and middle are put in the cache. outer is not cached; it refers to middle, a
		// policy set that refers to inner, and also refers to inner directly.
		cache.add(new ElementCacheEntry("urn:test:inner", xacml("<Policy PolicyId='urn:test:inner'/>")), stl);
		cache.add(new ElementCacheEntry("urn:test:middle", middle), stl);
		Element outer = xacml("<PolicySet PolicySetId='urn:test:outer'><PolicySetIdReference>urn:test:middle</PolicySetIdReference>"
				+ "<PolicyIdReference>urn:test:inner</PolicyIdReference></PolicySet>");

		// After resolution outer holds no references and two Policy elements: one inlined for its
		// direct reference and one inside the inlined copy of middle. The cached middle still
		// holds its reference and no Policy, so resolution worked on a copy and left the cache
		// entry unchanged.
		EnforceUtil.resloveReferencedPolicies(outer, cache, stl);
		assertEquals(0, outer.getElementsByTagNameNS(XACML, "PolicyIdReference").getLength());
		assertEquals(0, outer.getElementsByTagNameNS(XACML, "PolicySetIdReference").getLength());
		assertEquals(2, outer.getElementsByTagNameNS(XACML, "Policy").getLength());
		assertEquals(1, middle.getElementsByTagNameNS(XACML, "PolicyIdReference").getLength());
		assertEquals(0, middle.getElementsByTagNameNS(XACML, "Policy").getLength());
	}

	private static Element xacml(String xml) throws Exception {
		// replaceFirst finds the first "/>" or ">", which ends the root start tag, and puts the
		// XACML default namespace in front of it; $0 writes the matched text back. For example
		// "<Policy PolicyId='x'/>" becomes "<Policy PolicyId='x' xmlns='...'/>". Only the root tag
		// is changed; its children inherit the default namespace.
		return new XmlReader().read(xml.replaceFirst("/?>", " xmlns='" + XACML + "'$0").getBytes(StandardCharsets.UTF_8)).getDocumentElement();
	}

	/** the request with a bearer assertion signed by the STS with the role and organisation attributes */
	private static Document post(String action, String role, String organisation) throws Exception {
		// The assertion carries the role and organisation as attributes. It goes with PING into a
		// SOAP request, which is posted to the port the server took.
		Element assertion = signedAssertion("urn:test:sts", sts, "Dr. Test", 5, attribute(ROLE, role), attribute(ORG, organisation));
		return GatewayTestSupport.postSoap(server.port(), soapRequest(action, PING, assertion));
	}
}
