package com.lanbelor.test.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.atna.client.AuditClientImpl;
import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.stubs.audit.AuditRepositoryStandIn;
import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.stubs.sts.STSStandIn;
import com.lanbelor.stubs.xds.XdsRegistryRepositoryStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

/**
 * The XdsService of the shipped spiritCfg/SGW (its SOAP server on a free port) driven over HTTP, with the XDS
 * registry/repository (local and remote community), PIX/PDQ and STS stand-ins on free ports and the audit repository
 * stand-in on the port of "audits". The requests to the gateway carry an HCP assertion of a trusted signer.
 */
public class XdsServiceTest {

	/**
	 * Repository and home community ids of the local (REPO, HOME) and remote (REPO2, HOME2)
	 * community; retrieve requests route on these pairs.
	 */
	private static final String REPO = "1.2.40.0.34.99.4613.11.1";
	private static final String HOME = "urn:oid:1.2.40.0.34.99.4613.20.1";
	private static final String REPO2 = "1.2.40.0.34.99.4613.11.2";
	private static final String HOME2 = "urn:oid:1.2.40.0.34.99.4613.20.2";
	/** a community the STS knows whose responding gateway is down */
	private static final String HOME_DOWN = "urn:oid:1.2.40.0.34.99.4613.20.9";
	/**
	 * The local patient id the submissions carry; the tests expect the registry to hold it as
	 * NATIONAL.
	 */
	private static final String PATIENT = "SGW-1001^^^&1.2.40.0.34.99.4613.3.1&ISO";
	/** the same patient in the national domain (PDQ) */
	private static final String NATIONAL = "1001010170^^^&1.2.40.0.10.1.4.3.1&ISO";
	private static final String RETRIEVE = "urn:ihe:iti:2007:RetrieveDocumentSet";
	private static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String XDSB = "urn:ihe:iti:xds-b:2007";
	/**
	 * Namespace declarations placed on every envelope, so the bodies built below can use the s,
	 * wsa, xdsb, lcm, rim and query prefixes without declaring them.
	 */
	private static final String NS = "xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\" "
			+ "xmlns:xdsb=\"" + XDSB + "\" xmlns:lcm=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\" xmlns:rim=\"" + RIM + "\" "
			+ "xmlns:query=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\"";

	private static final STL stl = new STL(XdsServiceTest.class.getName());
	private static SusiSoapServer server;
	private static SusiBaseCacheProvider cache;
	/**
	 * xds is the local community's registry/repository, xds2 the remote community's, reached only
	 * through the XCA URL given to the STS.
	 */
	private static XdsRegistryRepositoryStandIn xds, xds2;
	private static PixPdqManagerStandIn pix;
	private static AuditRepositoryStandIn audit;
	private static STSStandIn sts;
	private static TestPki signer;

	@BeforeClass
	public static void start() throws Exception {
		// A path relative to the working directory, so the tests must run from the directory that
		// contains stubs/.
		String patients = "stubs/src/main/resources/pixpdq/patients.txt";
		// the registry knows every patient: an unknown one must be stopped by the gateway's PIX check
		xds = new XdsRegistryRepositoryStandIn("-", REPO, null);
		// Port 0 picks a free port; xds.port() gives the real one for the URL rewrite below.
		xds.start(0);
		xds2 = new XdsRegistryRepositoryStandIn("-", REPO2, HOME2);
		xds2.start(0);
		signer = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		// Makes the assertions signed by this key acceptable to the gateway; without it secured()
		// requests would not pass its signature check.
		TestPki.configTrustStore(signer.cert);
		// the treatment assertions the responding side receives are signed by a trusted key
		sts = new STSStandIn(0, Set.of(PATIENT, NATIONAL), 300, signer.keyStore("changeit"), "key", "changeit".toCharArray());
		sts.start();
		pix = new PixPdqManagerStandIn(patients);
		pix.start(0);
		// Listens on the port the gateway's own audit client sends to, so its audit messages
		// arrive here.
		audit = new AuditRepositoryStandIn(((AuditClientImpl) AuditFac.client()).port(), null).start();
		// The code system directory must be set before the SGW definition and the access that
		// reads it.
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();
		// the stand-ins' settings: their ports
		for (CodeObject o : cfg.filter().findObjects(new COBIteratorFilterClass(WSEImpl.class))) {
			WSEImpl wse = (WSEImpl) o;
			// Swaps the shipped localhost ports 18088, 18085 and 18086 for the ports of xds, pix
			// and sts; URLs with other host/port prefixes are left as they are.
			String url = wse.url().replace("localhost:18088/", "localhost:" + xds.port() + "/").replace("localhost:18085/", "localhost:" + pix.port() + "/")
					.replace("localhost:18086/", "localhost:" + sts.port() + "/");
			wse.setAttribute("url", url);
			wse.afterInitCS();
		}
		// the XDS metadata cache (the SpiritGateway would start it)
		for (CodeObject o : cfg.filter().findObjects(new COBIteratorFilterClass(SusiBaseCacheProvider.class)))
			if ("XdsMetadataCache".equals(o.getKey()))
				cache = (SusiBaseCacheProvider) o;
		// Throws a NullPointerException if no provider has the key XdsMetadataCache.
		cache.start(stl);
		server = (SusiSoapServer) cfg.filter().findObjects(new COBIteratorFilterClass(SusiSoapServer.class)).get(0);
		// Port 0 lets the OS choose; server.port() then reports the bound port used by every
		// request below.
		server.setAttribute("port", "0");
		server.start(stl);
		// the responding gateways: the local community is the gateway itself
		sts.community(HOME, "SGW", "http://localhost:" + server.port() + "/").community(HOME2, "remote", "http://localhost:" + xds2.port() + "/xca")
				.community(HOME_DOWN, "down", "http://localhost:" + GatewayTestSupport.freePort() + "/xca");
	}

	@AfterClass
	public static void stop() throws Exception {
		// No null checks: if start() failed part way, the first unset field throws here and the
		// rest are not stopped.
		server.stop(stl);
		cache.stop(stl);
		xds.stop();
		xds2.stop();
		sts.stop();
		pix.stop();
		audit.stop();
	}

	@Test
	public void providedDocumentIsFoundWithHomeCommunityAndRetrieved() throws Exception {
		String uid = "1.2.40.0.34.99.4613.30." + System.nanoTime();
		byte[] doc = "<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><title>Befund</title></ClinicalDocument>".getBytes(StandardCharsets.UTF_8);

		SOAPMessage rsp = postMultipart(provideAndRegister(PATIENT, uid), doc);
		assertEquals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success", body(rsp).getAttribute("status"));
		assertArrayEquals(doc, xds.document(uid));

		// registered under the national patient id, with the referenceIdList of the gateway
		rsp = post(findDocuments(NATIONAL));
		// The document entry is the parent of the ExternalIdentifier whose value is the uid; it
		// stays null when the query did not return it.
		Element found = null;
		for (Element e : all(body(rsp), RIM, "ExternalIdentifier"))
			if (uid.equals(e.getAttribute("value")))
				found = (Element) e.getParentNode();
		assertNotNull("document " + uid + " not found in " + com.lanbelor.xml.XmlHelper.nodeToString(body(rsp)), found);
		assertEquals(HOME, found.getAttribute("home"));
		// The submission used the local PATIENT, yet the stored patientId identifier must be
		// NATIONAL.
		assertEquals(NATIONAL, child(found, "ExternalIdentifier", "identificationScheme", "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427").getAttribute("value"));
		assertEquals(uid + "^^^&1.2.40.0.34.99.4613.3.1&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&1.2.40.0.34.99.4613.20.1&ISO",
				child(found, "Slot", "name", "urn:ihe:iti:xds:2013:referenceIdList").getTextContent());

		// XCA: the local community answers through the gateway's responding side
		rsp = postMultipart(retrieve(RETRIEVE, HOME, REPO, uid), null);
		Element docRsp = all(body(rsp), XDSB, "DocumentResponse").get(0);
		assertEquals(HOME, all(docRsp, XDSB, "HomeCommunityId").get(0).getTextContent());
		// The XOP href has the form "cid:<id>"; substring(4) drops the "cid:" prefix to get the
		// attachment's content id.
		String cid = all(docRsp, "http://www.w3.org/2004/08/xop/include", "Include").get(0).getAttribute("href").substring(4);
		assertArrayEquals(doc, attachment(rsp, cid));
	}

	@Test
	public void registeredEntryIsFound() throws Exception {
		String uid = "1.2.40.0.34.99.4613.30." + System.nanoTime();
		// A register-only transaction: the same metadata as provide-and-register, with no document
		// attachment.
		Element rsp = body(post(envelope("urn:ihe:iti:2007:RegisterDocumentSet-b", submitObjects(PATIENT, uid))));
		assertEquals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success", rsp.getAttribute("status"));
		boolean found = false;
		for (Element e : all(body(post(findDocuments(NATIONAL))), RIM, "ExternalIdentifier"))
			found |= uid.equals(e.getAttribute("value"));
		assertTrue("registered entry " + uid + " not found", found);
	}

	@Test
	public void storedQueryIsAuditedWithQueryAndPatient() throws Exception {
		int before = audit.messages().size();
		post(findDocuments(PATIENT));
		// Waits up to 5000 ms until at least one message beyond the count taken before the query
		// has arrived.
		List<String> received = audit.awaitMessages(before + 1, 5000);
		// the message of this query, among those that arrived after it was sent
		String xml = received.subList(before, received.size()).stream().filter(m -> m.contains("EventTypeCode code=\"ITI-18\"")
				&& m.contains("ParticipantObjectID=\"SGW-1001^^^&amp;1.2.40.0.34.99.4613.3.1&amp;ISO\"")).findFirst().orElse(null);
		assertNotNull("no ITI-18 audit of the query in " + received.subList(before, received.size()), xml);
		assertTrue(xml, xml.contains("ParticipantObjectID=\"" + FIND_DOCUMENTS + "\""));
	}

	@Test
	public void queryForUnknownPatientGetsRegistryError() throws Exception {
		// SGW-9999 is not in the PIX/PDQ patients file, so the gateway refuses the query with
		// XDSUnknownPatientId.
		Element body = body(post(findDocuments("SGW-9999^^^&1.2.40.0.34.99.4613.3.1&ISO")));
		assertEquals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure", body.getAttribute("status"));
		assertEquals("XDSUnknownPatientId", all(body, RS, "RegistryError").get(0).getAttribute("errorCode"));
	}

	@Test
	public void unsupportedStoredQueryIsRefused() throws Exception {
		// GetAssociations: the gateway's supportedStoredQueries do not name it
		Element body = body(post(envelope("urn:ihe:iti:2007:RegistryStoredQuery", "<query:AdhocQueryRequest><query:ResponseOption returnType=\"LeafClass\" returnComposedObjects=\"true\"/>"
				+ "<rim:AdhocQuery id=\"urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155\">" + slot("$uuid", "('urn:uuid:0b7e1c5e-0000-4000-8000-000000000001')")
				+ "</rim:AdhocQuery></query:AdhocQueryRequest>")));
		assertEquals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure", body.getAttribute("status"));
		assertEquals("XDSUnknownStoredQuery", all(body, RS, "RegistryError").get(0).getAttribute("errorCode"));
	}

	@Test
	public void crossGatewayRetrieveWithoutAssertionIsRefusedAndOfMissingDocumentGetsTheRepositoryError() throws Exception {
		// A null home community leaves out HomeCommunityId; the document id is one never provided.
		String rq = retrieve("urn:ihe:iti:2007:CrossGatewayRetrieve", null, REPO, "1.2.40.0.34.99.4613.30.404");
		// The three-argument postMultipart adds no assertion, so the gateway answers with an
		// InvalidSecurity fault.
		Element fault = body(postMultipart("http://localhost:" + server.port() + "/", rq, null));
		assertEquals("Fault", fault.getLocalName());
		assertTrue(fault.getTextContent(), fault.getTextContent().contains("InvalidSecurity"));

		// The same request, now secured, reaches the repository and fails with exactly one
		// XDSMissingDocument error.
		Element body = body(postMultipart(rq, null));
		Element status = all(body, RS, "RegistryResponse").get(0);
		assertEquals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure", status.getAttribute("status"));
		List<Element> errors = all(body, RS, "RegistryError");
		assertEquals(1, errors.size());
		assertEquals("XDSMissingDocument", errors.get(0).getAttribute("errorCode"));
	}

	@Test
	public void uniqueIdOfMoreThanTwoComponentsIsRefused() throws Exception {
		// The uid ends in two extra ^ components, which the gateway rejects with XDS-0025, and the
		// repository receives nothing.
		String uid = "1.2.40.0.34.99.4613.30." + System.nanoTime() + "^a^b";
		Element fault = body(postMultipart(provideAndRegister(PATIENT, uid), new byte[] { 1 }));
		assertTrue(fault.getTextContent(), fault.getTextContent().contains("XDS-0025"));
		assertNull(xds.document(uid));
	}

	@Test
	public void xcaRetrieveMergesTheDocumentsOfBothCommunities() throws Exception {
		String uid1 = stored(xds, "local"), uid2 = stored(xds2, "remote");
		// Two triples give two DocumentRequests: HOME is answered through the gateway itself and
		// HOME2 through xds2's XCA endpoint.
		SOAPMessage rsp = postMultipart(retrieve(RETRIEVE, HOME, REPO, uid1, HOME2, REPO2, uid2), null);
		Element status = firstChild(body(rsp));
		assertEquals("RegistryResponse", status.getLocalName());
		assertEquals("urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success", status.getAttribute("status"));
		List<Element> docs = all(body(rsp), XDSB, "DocumentResponse");
		assertEquals(2, docs.size());
		for (Element d : docs) {
			String uid = all(d, XDSB, "DocumentUniqueId").get(0).getTextContent();
			String cid = all(d, "http://www.w3.org/2004/08/xop/include", "Include").get(0).getAttribute("href").substring(4);
			// Each attachment is matched to its uid: the local document holds "local", the remote
			// one "remote".
			assertEquals(uid.equals(uid1) ? "local" : "remote", new String(attachment(rsp, cid), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void xcaRetrieveWithOneCommunityDownIsPartialSuccess() throws Exception {
		String uid1 = stored(xds, "local"), uid2 = "1.2.40.0.34.99.4613.30." + System.nanoTime();
		// uid2 is stored nowhere; caching it lets the gateway resolve its patient and send the
		// request to the HOME_DOWN community, which cannot be reached.
		cached(uid2);
		Element body = body(postMultipart(retrieve(RETRIEVE, HOME, REPO, uid1, HOME_DOWN, "1.2.40.0.34.99.4613.11.9", uid2), null));
		Element status = firstChild(body);
		// The single reachable document makes the status PartialSuccess, with one
		// XDSUnavailableCommunity error for the other.
		assertEquals("urn:ihe:iti:2007:ResponseStatusType:PartialSuccess", status.getAttribute("status"));
		List<Element> errors = all(body, RS, "RegistryError");
		assertEquals(1, errors.size());
		assertEquals("XDSUnavailableCommunity", errors.get(0).getAttribute("errorCode"));
		assertEquals(uid1, all(body, XDSB, "DocumentUniqueId").get(0).getTextContent());
	}

	/** a document provided at the stand-in of a community, its patient cached by the gateway as after a query */
	private static String stored(XdsRegistryRepositoryStandIn at, String content) throws Exception {
		String uid = "1.2.40.0.34.99.4613.30." + System.nanoTime();
		postMultipart("http://localhost:" + at.port() + "/", provideAndRegister(NATIONAL, uid), content.getBytes(StandardCharsets.UTF_8));
		cached(uid);
		return uid;
	}

	private static void cached(String uid) throws Exception {
		// One cache entry keyed by the uid, whose map gives GlobalPatientID = NATIONAL.
		new ObjectMapCacheAccess(stl, cache).add(Collections.singletonList(new ObjectMapCacheEntry(Collections.singletonList(uid),
				Collections.<String, Object> singletonMap("GlobalPatientID", NATIONAL))));
	}

	/* ---------------- requests ---------------- */

	/** the envelope with an HCP assertion of the trusted signer in its WS-Security header */
	private static String secured(String envelope) throws Exception {
		// The envelope is parsed, an HCP assertion for "Dr. Test" signed by the trusted signer is
		// added, and the result is turned back into a UTF-8 string.
		return new String(GatewayTestSupport.withAssertion(new XmlReader().read(envelope.getBytes(StandardCharsets.UTF_8)),
				GatewayTestSupport.signedAssertion("urn:test:sts", signer, "Dr. Test", 5, GatewayTestSupport.attribute("TokenType", "urn:lanbelor:sts:tokentype:hcp"))),
				StandardCharsets.UTF_8);
	}

	private static String envelope(String action, String body) {
		// Each call gets a new random MessageID; the Action is marked mustUnderstand.
		return "<s:Envelope " + NS + "><s:Header><wsa:Action s:mustUnderstand=\"1\">" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + UUID.randomUUID()
				+ "</wsa:MessageID></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
	}

	private static String slot(String name, String value) {
		// Wraps one value; callers supply their own quoting, e.g. "'id'" for a string or "('...')"
		// for a list.
		return "<rim:Slot name=\"" + name + "\"><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	private static String findDocuments(String patient) {
		// The patient id is single-quoted and &-escaped; only Approved entries are asked for.
		return envelope("urn:ihe:iti:2007:RegistryStoredQuery", "<query:AdhocQueryRequest><query:ResponseOption returnType=\"LeafClass\" returnComposedObjects=\"true\"/>"
				+ "<rim:AdhocQuery id=\"" + FIND_DOCUMENTS + "\">" + slot("$XDSDocumentEntryPatientId", "'" + xml(patient) + "'")
				+ slot("$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')") + "</rim:AdhocQuery></query:AdhocQueryRequest>");
	}

	private static String provideAndRegister(String patient, String uid) {
		// The xop:Include href cid:doc1@test must match the Content-ID <doc1@test> that
		// postMultipart gives the attachment.
		return envelope("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b", "<xdsb:ProvideAndRegisterDocumentSetRequest>" + submitObjects(patient, uid)
				+ "<xdsb:Document id=\"Document01\"><xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"cid:doc1@test\"/></xdsb:Document>"
				+ "</xdsb:ProvideAndRegisterDocumentSetRequest>");
	}

	/** one document entry in a submission set */
	private static String submitObjects(String patient, String uid) {
		// The escaped patient id is used as the sourcePatientId slot and as the patientId
		// identifiers of both the entry and the submission set.
		String pat = xml(patient);
		// The submission set's unique id is uid + ".1", e.g. "1.2.40.0.34.99.4613.30.123" gives
		// "1.2.40.0.34.99.4613.30.123.1".
		return "<lcm:SubmitObjectsRequest><rim:RegistryObjectList>"
				+ "<rim:ExtrinsicObject id=\"Document01\" mimeType=\"text/xml\" objectType=\"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1\">"
				+ slot("creationTime", "20240115103000") + slot("languageCode", "de-AT") + slot("sourcePatientId", pat)
				+ "<rim:Name><rim:LocalizedString value=\"Befund\"/></rim:Name>"
				+ "<rim:Classification id=\"cl01\" classificationScheme=\"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a\" classifiedObject=\"Document01\" nodeRepresentation=\"11490-0\">"
				+ slot("codingScheme", "2.16.840.1.113883.6.1") + "</rim:Classification>"
				+ "<rim:ExternalIdentifier id=\"ei01\" registryObject=\"Document01\" identificationScheme=\"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427\" value=\"" + pat + "\">"
				+ "<rim:Name><rim:LocalizedString value=\"XDSDocumentEntry.patientId\"/></rim:Name></rim:ExternalIdentifier>"
				+ "<rim:ExternalIdentifier id=\"ei02\" registryObject=\"Document01\" identificationScheme=\"urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab\" value=\"" + uid + "\">"
				+ "<rim:Name><rim:LocalizedString value=\"XDSDocumentEntry.uniqueId\"/></rim:Name></rim:ExternalIdentifier></rim:ExtrinsicObject>"
				+ "<rim:RegistryPackage id=\"SubmissionSet01\">" + slot("submissionTime", "20240115103000")
				+ "<rim:ExternalIdentifier id=\"ei03\" registryObject=\"SubmissionSet01\" identificationScheme=\"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446\" value=\"" + pat + "\"/>"
				+ "<rim:ExternalIdentifier id=\"ei04\" registryObject=\"SubmissionSet01\" identificationScheme=\"urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8\" value=\"" + uid + ".1\"/>"
				+ "<rim:ExternalIdentifier id=\"ei05\" registryObject=\"SubmissionSet01\" identificationScheme=\"urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832\" value=\"1.2.40.0.34.99.4613\"/>"
				+ "</rim:RegistryPackage>"
				+ "<rim:Classification id=\"cl02\" classifiedObject=\"SubmissionSet01\" classificationNode=\"urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd\"/>"
				+ "<rim:Association id=\"as01\" associationType=\"urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember\" sourceObject=\"SubmissionSet01\" targetObject=\"Document01\">"
				+ slot("SubmissionSetStatus", "Original") + "</rim:Association>"
				+ "</rim:RegistryObjectList></lcm:SubmitObjectsRequest>";
	}

	/** items: home community id (null: none), repository unique id, document unique id, ... */
	private static String retrieve(String action, String... items) {
		StringBuilder rq = new StringBuilder("<xdsb:RetrieveDocumentSetRequest>");
		// items are read as triples; a length that is not a multiple of 3 throws
		// ArrayIndexOutOfBoundsException. Six items give two DocumentRequests.
		for (int i = 0; i < items.length; i += 3)
			rq.append("<xdsb:DocumentRequest>").append(items[i] == null ? "" : "<xdsb:HomeCommunityId>" + items[i] + "</xdsb:HomeCommunityId>")
					.append("<xdsb:RepositoryUniqueId>").append(items[i + 1]).append("</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>")
					.append(items[i + 2]).append("</xdsb:DocumentUniqueId></xdsb:DocumentRequest>");
		return envelope(action, rq.append("</xdsb:RetrieveDocumentSetRequest>").toString());
	}

	private static String xml(String s) {
		// Escapes only &, e.g. "SGW-1001^^^&1.2...&ISO" becomes "SGW-1001^^^&amp;1.2...&amp;ISO";
		// the ids used here contain no other XML special character.
		return s.replace("&", "&amp;");
	}

	/* ---------------- HTTP ---------------- */

	/** to the gateway, with the HCP assertion */
	private static SOAPMessage post(String envelope) throws Exception {
		// Sent as one single-part SOAP 1.2 message.
		return send("http://localhost:" + server.port() + "/", secured(envelope).getBytes(StandardCharsets.UTF_8), "application/soap+xml; charset=utf-8");
	}

	/** to the gateway, with the HCP assertion */
	private static SOAPMessage postMultipart(String envelope, byte[] doc) throws Exception {
		return postMultipart("http://localhost:" + server.port() + "/", secured(envelope), doc);
	}

	/** as MTOM/XOP package, the document (if any) as attachment doc1@test */
	private static SOAPMessage postMultipart(String url, String envelope, byte[] doc) throws Exception {
		// A random boundary cannot occur in the envelope or document bytes.
		String boundary = "MIME_" + UUID.randomUUID();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The root part's Content-ID <root@test> matches the start parameter of the Content-Type,
		// which marks it as the SOAP part.
		out.write(("--" + boundary + "\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\n"
				+ "Content-Transfer-Encoding: 8bit\r\nContent-ID: <root@test>\r\n\r\n" + envelope + "\r\n").getBytes(StandardCharsets.UTF_8));
		if (doc != null) {
			out.write(("--" + boundary + "\r\nContent-Type: text/xml\r\nContent-Transfer-Encoding: binary\r\nContent-ID: <doc1@test>\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(doc);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
		}
		// The closing boundary ends with "--"; without it the package is left unterminated.
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
		return send(url, out.toByteArray(), "multipart/related; type=\"application/xop+xml\"; boundary=\"" + boundary
				+ "\"; start=\"<root@test>\"; start-info=\"application/soap+xml\"");
	}

	private static SOAPMessage send(String url, byte[] rq, String contentType) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", contentType);
		try (OutputStream os = con.getOutputStream()) {
			os.write(rq);
		}
		// Statuses of 400 and above are read from the error stream, so SOAP faults, which the
		// tests assert on, still parse.
		try (InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream()) {
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet())
				if (h.getKey() != null)
					for (String v : h.getValue())
						headers.addHeader(h.getKey(), v);
			// The response's MIME headers let SAAJ split multipart replies into attachments, and
			// DYNAMIC_SOAP_PROTOCOL takes the SOAP version from their Content-Type.
			return MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(headers, new ByteArrayInputStream(in.readAllBytes()));
		}
	}

	/* ---------------- responses ---------------- */

	private static Element body(SOAPMessage m) throws Exception {
		// The first element child of the body, either the response or a Fault.
		Element e = firstChild(m.getSOAPBody());
		if (e == null)
			throw new AssertionError("empty SOAP body");
		return e;
	}

	private static Element firstChild(Element e) {
		// Skips text nodes such as whitespace; returns null when there is no element child.
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	/** the rim child element with the name whose attribute has the value */
	private static Element child(Element e, String name, String attribute, String value) {
		// Searches all descendants in the rim namespace, not just direct children, and returns the
		// first match in document order.
		for (Element c : all(e, RIM, name))
			if (value.equals(c.getAttribute(attribute)))
				return c;
		throw new AssertionError("no " + name + " " + attribute + "=" + value);
	}

	private static List<Element> all(Element e, String ns, String name) {
		List<Element> l = new java.util.ArrayList<Element>();
		NodeList nl = e.getElementsByTagNameNS(ns, name);
		// getElementsByTagNameNS searches all descendants in document order; the list is empty
		// when none match.
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	private static byte[] attachment(SOAPMessage m, String cid) throws Exception {
		for (Iterator<?> it = m.getAttachments(); it.hasNext();) {
			AttachmentPart a = (AttachmentPart) it.next();
			// The content id may come back with or without angle brackets, so both forms are
			// accepted.
			if (("<" + cid + ">").equals(a.getContentId()) || cid.equals(a.getContentId()))
				return a.getRawContentBytes();
		}
		throw new AssertionError("no attachment " + cid);
	}
}
