/*
 * Keeps all metadata and documents in memory and checks much less than an IHE XDS.b registry and
 * repository: a submission is checked only for known patient ids and for each document matching a
 * document entry, and only the FindDocuments and GetDocuments stored queries are answered.
 */
package com.lanbelor.stubs.xds;

/*
 * Stands in for an IHE XDS.b document registry + repository (and, started a second time with another
 * repository and home community id, for the responding gateway of a remote community): HTTP SOAP 1.2 on a
 * localhost port, routed by the SOAP action (any path).
 *  - ITI-42 RegisterDocumentSet-b (simple SOAP) and ITI-41 ProvideAndRegisterDocumentSet-b (MTOM/XOP, or the
 *    documents inline base64): keeps the metadata (symbolic ids replaced by urn:uuid ids) and the documents.
 *  - ITI-18 RegistryStoredQuery (also CrossGatewayQuery): FindDocuments, GetDocuments
 *    (LeafClass or ObjectRef) from what it holds.
 *  - ITI-43 RetrieveDocumentSet (also CrossGatewayRetrieve): the documents as MTOM attachments.
 * Errors come back as RegistryResponse Failure/PartialSuccess with RegistryErrors (XDSUnknownPatientId for a
 * patient the patient file does not name, XDSMissingDocument, XDSUnknownRepositoryId, XDSUnknownStoredQuery, ...).
 *
 * Usage: XdsRegistryRepositoryStandIn <port> [patient file|-] [repositoryUniqueId (default 1.2.40.0.34.99.4613.11.1)] [homeCommunityId]
 * Patient file: the PIX/PDQ stand-in's file ("root^extension,...;..." a line); a patient is known by any of its
 * ids as CX "extension^^^&root&ISO". Without a file ("-") every patient is known.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XdsRegistryRepositoryStandIn {

	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String WSA = "http://www.w3.org/2005/08/addressing";
	static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	static final String QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	static final String LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	static final String XDSB = "urn:ihe:iti:xds-b:2007";
	static final String XOP = "http://www.w3.org/2004/08/xop/include";

	static final String SUCCESS = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	static final String FAILURE = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	static final String PARTIAL = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
	static final String APPROVED = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";

	/** patient id schemes of document entry, submission set, folder */
	static final Set<String> PAT_ID_SCHEMES = Set.of("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427",
			"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a");
	static final String DOC_UID_SCHEME = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	static final String FIND_DOCUMENTS = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	static final String GET_DOCUMENTS = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	/** attributes that refer to another registry object by id */
	static final String[] ID_REFS = { "id", "sourceObject", "targetObject", "classifiedObject", "registryObject" };

	/** a stored document */
	static class Doc {
		final byte[] bytes;
		final String mimeType;
		Doc(byte[] bytes, String mimeType) {
			this.bytes = bytes;
			this.mimeType = mimeType;
		}
	}

	/** a received message: SOAP body root, action, attachments by Content-ID (without angle brackets) */
	static class Message {
		Element body;
		String action, messageId;
		final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
	}

	private final Set<String> patients;
	private final String repositoryUid, homeCommunityId;
	private final Document store;
	private final Map<String, Element> objects = new LinkedHashMap<String, Element>();
	private final Map<String, Doc> documents = new HashMap<String, Doc>();
	/** Content-ID domain of the documents of retrieve responses: unique, as the ids of several repositories are merged */
	private final String cidDomain = "@" + UUID.randomUUID() + ".xds-standin";
	private HttpServer server;

	public XdsRegistryRepositoryStandIn(String patientFile, String repositoryUid, String homeCommunityId) throws Exception {
		this.patients = patientFile == null || "-".equals(patientFile) ? null : readPatients(patientFile);
		this.repositoryUid = repositoryUid;
		this.homeCommunityId = homeCommunityId;
		this.store = builder().newDocumentBuilder().newDocument();
	}

	static Set<String> readPatients(String file) throws IOException {
		Set<String> ret = new HashSet<String>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			for (String id : line.split(";")[0].split(",")) {
				String[] p = id.trim().split("\\^", 2);
				ret.add((p.length > 1 ? p[1] : "") + "^^^&" + p[0] + "&ISO");
			}
		}
		return ret;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** the stored document with the uniqueId, null if none */
	public synchronized byte[] document(String uniqueId) {
		Doc d = documents.get(uniqueId);
		return d == null ? null : d.bytes;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] rsp;
		String contentType = "application/soap+xml; charset=utf-8";
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			Message m = read(ex.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes());
			List<byte[]> att = new ArrayList<byte[]>();
			List<String> attTypes = new ArrayList<String>();
			String body;
			synchronized (this) {
				body = answer(m, att, attTypes);
			}
			String env = envelope(m.action + "Response", m.messageId, body);
			if (m.action.contains("ProvideAndRegister") || m.action.contains("Retrieve")) {
				String boundary = "MIMEBoundary_" + UUID.randomUUID().toString().replace("-", "");
				contentType = "multipart/related; boundary=\"" + boundary + "\"; type=\"application/xop+xml\"; start=\"<root.message@xds-standin>\"; start-info=\"application/soap+xml\"";
				rsp = multipart(boundary, env, att, attTypes, cidDomain);
			} else {
				rsp = env.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			rsp = envelope("http://www.w3.org/2005/08/addressing/soap/fault", null,
					"<env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
							+ esc(String.valueOf(e)) + "</env:Text></env:Reason></env:Fault>").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, rsp.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(rsp);
		}
	}

	/** the response body for the message; attachments of the response are added to att/attTypes (cid "docN" + cidDomain) */
	String answer(Message m, List<byte[]> att, List<String> attTypes) throws Exception {
		String a = m.action;
		if (a.endsWith("RegistryStoredQuery") || a.endsWith("CrossGatewayQuery"))
			return query(m.body, a.endsWith("CrossGatewayQuery"));
		if (a.endsWith("ProvideAndRegisterDocumentSet-b"))
			return register(first(m.body, LCM, "SubmitObjectsRequest"), all(m.body, XDSB, "Document"), m);
		// ITI-42: the body element is the SubmitObjectsRequest
		if (a.endsWith("RegisterDocumentSet-b"))
			return register(m.body, null, m);
		if (a.endsWith("RetrieveDocumentSet") || a.endsWith("CrossGatewayRetrieve"))
			return retrieve(m.body, att, attTypes);
		throw new IllegalArgumentException("unsupported action " + a);
	}

	/* ---------------- ITI-42 / ITI-41 ---------------- */

	String register(Element sor, List<Element> docElems, Message m) throws Exception {
		List<String> errors = new ArrayList<String>();
		Element list = sor == null ? null : first(sor, RIM, "RegistryObjectList");
		if (list == null)
			return registryResponse(List.of(error("XDSRegistryMetadataError", "no SubmitObjectsRequest/RegistryObjectList", null)));
		List<Element> objs = childElements(list);
		for (Element o : objs)
			for (Element ei : childElements(o, "ExternalIdentifier"))
				if (PAT_ID_SCHEMES.contains(ei.getAttribute("identificationScheme")) && !knownPatient(ei.getAttribute("value")))
					errors.add(error("XDSUnknownPatientId", "unknown patient id " + ei.getAttribute("value"), o.getAttribute("id")));
		Map<String, Doc> docs = new HashMap<String, Doc>();
		if (docElems != null) {
			Map<String, Element> entries = new HashMap<String, Element>();
			for (Element o : objs)
				if ("ExtrinsicObject".equals(o.getLocalName()))
					entries.put(o.getAttribute("id"), o);
			for (Element d : docElems) {
				Element entry = entries.remove(d.getAttribute("id"));
				if (entry == null) {
					errors.add(error("XDSMissingDocumentMetadata", "no document entry for document " + d.getAttribute("id"), d.getAttribute("id")));
					continue;
				}
				Element inc = first(d, XOP, "Include");
				byte[] bytes = inc != null ? m.attachments.get(URLDecoder.decode(inc.getAttribute("href").substring(4), "UTF-8"))
						: Base64.getMimeDecoder().decode(d.getTextContent().trim());
				if (bytes == null)
					errors.add(error("XDSMissingDocument", "no attachment " + inc.getAttribute("href"), d.getAttribute("id")));
				else
					docs.put(entry.getAttribute("id"), new Doc(bytes, entry.getAttribute("mimeType")));
			}
			for (String id : entries.keySet())
				errors.add(error("XDSMissingDocument", "no document for entry " + id, id));
		}
		if (!errors.isEmpty())
			return registryResponse(errors);
		// symbolic ids -> urn:uuid ids
		Map<String, String> ids = new HashMap<String, String>();
		for (Element o : objs)
			if (o.hasAttribute("id") && !o.getAttribute("id").startsWith("urn:uuid:"))
				ids.put(o.getAttribute("id"), "urn:uuid:" + UUID.randomUUID());
		for (Element o : objs) {
			Element copy = (Element) store.importNode(o, true);
			renameRefs(copy, ids);
			String id = copy.getAttribute("id");
			// Associations are stored but have no effect. An IHE registry sets the replaced
			// document entry to Deprecated on an RPLC association; here the older entry stays
			// Approved.
			if (!"Association".equals(copy.getLocalName()) || !copy.hasAttribute("status"))
				copy.setAttribute("status", APPROVED);
			Doc d = docs.get(o.getAttribute("id"));
			if (d != null) {
				String uid = externalId(copy, DOC_UID_SCHEME);
				// A uniqueId that is already stored is silently overwritten with the new document.
				// An IHE registry instead rejects a second entry with the same uniqueId, with
				// XDSDuplicateUniqueIdInRegistry.
				documents.put(uid, d);
				// Size and hash always come from the received bytes and replace any values in the
				// submission. An IHE repository instead rejects a submission whose given size or
				// hash differs from the document, with XDSRepositoryMetadataError.
				setSlot(copy, "size", String.valueOf(d.bytes.length));
				setSlot(copy, "hash", hex(MessageDigest.getInstance("SHA-1").digest(d.bytes)));
				setSlot(copy, "repositoryUniqueId", repositoryUid);
			}
			// An object whose urn:uuid id is already stored replaces the stored one, whereas an
			// IHE registry refuses a submission that reuses an existing entryUUID.
			objects.put(id, copy);
		}
		return registryResponse(errors);
	}

	private boolean knownPatient(String cx) {
		return patients == null || patients.contains(cx);
	}

	private static void renameRefs(Element e, Map<String, String> ids) {
		for (String a : ID_REFS)
			if (e.hasAttribute(a) && ids.containsKey(e.getAttribute(a)))
				e.setAttribute(a, ids.get(e.getAttribute(a)));
		for (Element c : childElements(e))
			renameRefs(c, ids);
	}

	private void setSlot(Element obj, String name, String value) {
		for (Element s : childElements(obj, "Slot"))
			if (name.equals(s.getAttribute("name")))
				obj.removeChild(s);
		Element slot = store.createElementNS(RIM, "rim:Slot");
		slot.setAttribute("name", name);
		Element v = (Element) slot.appendChild(store.createElementNS(RIM, "rim:ValueList")).appendChild(store.createElementNS(RIM, "rim:Value"));
		v.setTextContent(value);
		// slots go before Name/Description/Classification/ExternalIdentifier
		Node before = null;
		for (Element c : childElements(obj))
			if (!"Slot".equals(c.getLocalName())) {
				before = c;
				break;
			}
		obj.insertBefore(slot, before);
	}

	/* ---------------- ITI-18 ---------------- */

	String query(Element body, boolean crossGateway) throws Exception {
		Element q = first(body, RIM, "AdhocQuery");
		Element opt = first(body, QUERY, "ResponseOption");
		boolean objectRef = opt != null && "ObjectRef".equals(opt.getAttribute("returnType"));
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		for (Element slot : childElements(q, "Slot")) {
			List<String> values = new ArrayList<String>();
			for (Element v : all(slot, RIM, "Value"))
				for (String part : v.getTextContent().trim().replaceAll("^\\(|\\)$", "").split(","))
					if (!part.trim().isEmpty())
						values.add(part.trim().replaceAll("^'|'$", ""));
			params.put(slot.getAttribute("name"), values);
		}
		List<String> errors = new ArrayList<String>();
		List<Element> found = new ArrayList<Element>();
		String id = q == null ? "" : q.getAttribute("id");
		if (FIND_DOCUMENTS.equals(id)) {
			List<String> pat = params.get("$XDSDocumentEntryPatientId");
			// A missing $XDSDocumentEntryStatus matches every status, although ITI-18 makes that
			// parameter required for FindDocuments. All other FindDocuments parameters, such as
			// class code, type code or creation time, are ignored, so every entry of the patient
			// is returned.
			List<String> status = params.get("$XDSDocumentEntryStatus");
			if (pat == null || pat.size() != 1)
				errors.add(error("XDSStoredQueryParamNumber", "$XDSDocumentEntryPatientId must be given once", id));
			else if (!knownPatient(pat.get(0)))
				errors.add(error("XDSUnknownPatientId", "unknown patient id " + pat.get(0), id));
			else
				for (Element o : objects.values())
					if ("ExtrinsicObject".equals(o.getLocalName()) && pat.contains(patientId(o)) && (status == null || status.contains(o.getAttribute("status"))))
						found.add(o);
		} else if (GET_DOCUMENTS.equals(id)) {
			List<String> uuids = params.get("$XDSDocumentEntryEntryUUID");
			List<String> uids = params.get("$XDSDocumentEntryUniqueId");
			if ((uuids == null) == (uids == null))
				errors.add(error("XDSStoredQueryParamNumber", "either $XDSDocumentEntryEntryUUID or $XDSDocumentEntryUniqueId", id));
			else
				for (Element o : objects.values())
					if ("ExtrinsicObject".equals(o.getLocalName())
							&& (uuids != null ? uuids.contains(o.getAttribute("id")) : uids.contains(externalId(o, DOC_UID_SCHEME))))
						found.add(o);
		} else {
			// Every other stored query, including FindSubmissionSets, FindFolders, GetAll and
			// GetAssociations, gets XDSUnknownStoredQuery, whereas an IHE registry answers them.
			errors.add(error("XDSUnknownStoredQuery", "unknown stored query " + id, id));
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<query:AdhocQueryResponse xmlns:query=\"").append(QUERY).append("\" xmlns:rim=\"").append(RIM).append("\" xmlns:rs=\"").append(RS)
				.append("\" status=\"").append(errors.isEmpty() ? SUCCESS : FAILURE).append("\">");
		sb.append(errorList(errors)).append("<rim:RegistryObjectList>");
		for (Element o : found) {
			if (objectRef) {
				sb.append("<rim:ObjectRef id=\"").append(esc(o.getAttribute("id"))).append('"')
						.append(crossGateway && homeCommunityId != null ? " home=\"" + esc(homeCommunityId) + "\"" : "").append("/>");
			} else {
				Element copy = (Element) o.cloneNode(true);
				if (crossGateway && homeCommunityId != null)
					copy.setAttribute("home", homeCommunityId);
				sb.append(serialize(copy));
			}
		}
		return sb.append("</rim:RegistryObjectList></query:AdhocQueryResponse>").toString();
	}

	private static String patientId(Element o) {
		for (Element ei : childElements(o, "ExternalIdentifier"))
			if (PAT_ID_SCHEMES.contains(ei.getAttribute("identificationScheme")))
				return ei.getAttribute("value");
		return null;
	}

	private static String externalId(Element o, String scheme) {
		for (Element ei : childElements(o, "ExternalIdentifier"))
			if (scheme.equals(ei.getAttribute("identificationScheme")))
				return ei.getAttribute("value");
		return null;
	}

	/* ---------------- ITI-43 ---------------- */

	String retrieve(Element body, List<byte[]> att, List<String> attTypes) {
		List<String> errors = new ArrayList<String>();
		StringBuilder docs = new StringBuilder();
		for (Element rq : all(body, XDSB, "DocumentRequest")) {
			String hcid = text(first(rq, XDSB, "HomeCommunityId"));
			String repo = text(first(rq, XDSB, "RepositoryUniqueId"));
			String uid = text(first(rq, XDSB, "DocumentUniqueId"));
			Doc d = documents.get(uid);
			if (!repositoryUid.equals(repo)) {
				errors.add(error("XDSUnknownRepositoryId", "unknown repository " + repo, uid));
			} else if (homeCommunityId != null && hcid != null && !homeCommunityId.equals(hcid)) {
				errors.add(error("XDSUnknownCommunity", "unknown home community " + hcid, uid));
			} else if (d == null) {
				errors.add(error("XDSMissingDocument", "no document " + uid, uid));
			} else {
				att.add(d.bytes);
				attTypes.add(d.mimeType);
				docs.append("<xdsb:DocumentResponse>")
						.append(hcid != null ? "<xdsb:HomeCommunityId>" + esc(hcid) + "</xdsb:HomeCommunityId>" : "")
						.append("<xdsb:RepositoryUniqueId>").append(esc(repo)).append("</xdsb:RepositoryUniqueId>")
						.append("<xdsb:DocumentUniqueId>").append(esc(uid)).append("</xdsb:DocumentUniqueId>")
						.append("<xdsb:mimeType>").append(esc(d.mimeType)).append("</xdsb:mimeType>")
						.append("<xdsb:Document><xop:Include xmlns:xop=\"").append(XOP).append("\" href=\"cid:doc").append(att.size())
						.append(cidDomain).append("\"/></xdsb:Document></xdsb:DocumentResponse>");
			}
		}
		String status = errors.isEmpty() ? SUCCESS : att.isEmpty() ? FAILURE : PARTIAL;
		return "<xdsb:RetrieveDocumentSetResponse xmlns:xdsb=\"" + XDSB + "\" xmlns:rs=\"" + RS + "\"><rs:RegistryResponse status=\"" + status + "\">"
				+ errorList(errors) + "</rs:RegistryResponse>" + docs + "</xdsb:RetrieveDocumentSetResponse>";
	}

	/* ---------------- message parts ---------------- */

	private static String error(String code, String context, String location) {
		return "<rs:RegistryError errorCode=\"" + code + "\" codeContext=\"" + esc(context) + "\""
				+ (location != null ? " location=\"" + esc(location) + "\"" : "")
				+ " severity=\"urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error\"/>";
	}

	private static String errorList(List<String> errors) {
		return errors.isEmpty() ? "" : "<rs:RegistryErrorList>" + String.join("", errors) + "</rs:RegistryErrorList>";
	}

	private static String registryResponse(List<String> errors) {
		return "<rs:RegistryResponse xmlns:rs=\"" + RS + "\" status=\"" + (errors.isEmpty() ? SUCCESS : FAILURE) + "\">" + errorList(errors) + "</rs:RegistryResponse>";
	}

	private static String envelope(String action, String relatesTo, String body) {
		return "<env:Envelope xmlns:env=\"" + SOAP12 + "\" xmlns:wsa=\"" + WSA + "\"><env:Header>"
				+ "<wsa:Action env:mustUnderstand=\"1\">" + esc(action) + "</wsa:Action><wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID>"
				+ (relatesTo != null ? "<wsa:RelatesTo>" + esc(relatesTo) + "</wsa:RelatesTo>" : "")
				+ "</env:Header><env:Body>" + body + "</env:Body></env:Envelope>";
	}

	private static byte[] multipart(String boundary, String envelope, List<byte[]> att, List<String> attTypes, String cidDomain) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\"\r\n"
				+ "Content-Transfer-Encoding: binary\r\nContent-ID: <root.message@xds-standin>\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(envelope.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < att.size(); i++) {
			out.write(("\r\n--" + boundary + "\r\nContent-Type: " + attTypes.get(i) + "\r\nContent-Transfer-Encoding: binary\r\nContent-ID: <doc" + (i + 1)
					+ cidDomain + ">\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(att.get(i));
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	/** reads a simple SOAP or MTOM multipart request */
	static Message read(String contentType, byte[] bytes) throws Exception {
		Message m = new Message();
		byte[] root = bytes;
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			byte[] delim = ("--" + param(contentType, "boundary")).getBytes(StandardCharsets.US_ASCII);
			String start = param(contentType, "start");
			root = null;
			int pos = indexOf(bytes, delim, 0);
			while (pos >= 0) {
				int partStart = pos + delim.length;
				if (partStart + 1 < bytes.length && bytes[partStart] == '-' && bytes[partStart + 1] == '-')
					break;
				int next = indexOf(bytes, delim, partStart);
				if (next < 0)
					break;
				int headEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), partStart);
				String head = new String(bytes, partStart, headEnd - partStart, StandardCharsets.ISO_8859_1);
				int end = next;
				if (end >= 2 && bytes[end - 2] == '\r' && bytes[end - 1] == '\n')
					end -= 2;
				byte[] content = java.util.Arrays.copyOfRange(bytes, headEnd + 4, end);
				Matcher cid = Pattern.compile("(?im)^content-id:\\s*<?([^>\\r\\n]*)>?").matcher(head);
				String id = cid.find() ? cid.group(1).trim() : null;
				if (root == null && (start == null || start.equals("<" + id + ">") || start.equals(id)))
					root = content;
				else if (id != null)
					m.attachments.put(id, content);
				pos = next;
			}
		}
		Element env = builder().newDocumentBuilder().parse(new ByteArrayInputStream(root)).getDocumentElement();
		Element header = first(env, SOAP12, "Header");
		m.action = text(header == null ? null : first(header, WSA, "Action"));
		if (m.action == null && contentType != null)
			m.action = param(contentType, "action");
		m.messageId = text(header == null ? null : first(header, WSA, "MessageID"));
		Element body = first(env, SOAP12, "Body");
		m.body = body == null ? null : childElements(body).get(0);
		if (m.action == null || m.body == null)
			throw new IllegalArgumentException("no action or no SOAP 1.2 body");
		return m;
	}

	private static String param(String contentType, String name) {
		Matcher mt = Pattern.compile("(?i)(?:^|;)\\s*" + name + "=(\"([^\"]*)\"|([^;\\s]*))").matcher(contentType);
		return mt.find() ? (mt.group(2) != null ? mt.group(2) : mt.group(3)) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static DocumentBuilderFactory builder() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		return dbf;
	}

	private static String serialize(Element e) throws Exception {
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	private static Element first(Element parent, String ns, String name) {
		if (parent == null)
			return null;
		NodeList l = parent.getElementsByTagNameNS(ns, name);
		return l.getLength() > 0 ? (Element) l.item(0) : null;
	}

	private static List<Element> all(Element parent, String ns, String name) {
		List<Element> ret = new ArrayList<Element>();
		if (parent != null) {
			NodeList l = parent.getElementsByTagNameNS(ns, name);
			for (int i = 0; i < l.getLength(); i++)
				ret.add((Element) l.item(i));
		}
		return ret;
	}

	private static List<Element> childElements(Element e) {
		return childElements(e, null);
	}

	/** the child elements (with the local name if given) */
	private static List<Element> childElements(Element e, String localName) {
		List<Element> ret = new ArrayList<Element>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
					ret.add((Element) n);
		return ret;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: XdsRegistryRepositoryStandIn <port> [patient file|-] [repositoryUniqueId] [homeCommunityId]");
			System.exit(1);
		}
		XdsRegistryRepositoryStandIn s = new XdsRegistryRepositoryStandIn(args.length > 1 ? args[1] : null,
				args.length > 2 ? args[2] : "1.2.40.0.34.99.4613.11.1", args.length > 3 ? args[3] : null);
		s.start(Integer.parseInt(args[0]));
		System.out.println("XDS registry/repository stand-in listening on localhost:" + s.port());
	}
}
