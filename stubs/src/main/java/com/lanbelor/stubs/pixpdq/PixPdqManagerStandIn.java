/*
 * Reads the patient file once in the constructor. answer then parses each request, picks the
 * handler by the local name of the body's first element, and wraps the HL7 v3 reply in a SOAP 1.2
 * envelope that carries the request's MessageID as RelatesTo when there is one. The only state
 * shared between requests is pending: a PDQ page that leaves patients unsent stores them under the
 * query id's root^extension, a continuation takes its next page from there, and a cancel or an
 * emptied page removes the entry.
 */
package com.lanbelor.stubs.pixpdq;

/*
 * Stands in for an IHE PIX/PDQ V3 manager (PIX query ITI-45, PDQ query ITI-47 with continue and
 * cancel): HTTP SOAP 1.2 on a localhost port, answering from a small patient file.
 * SOAP headers (WS-Addressing, the ELGA context header with mustUnderstand, a SAML assertion) are
 * read for the message id only, so none of them makes it fault.
 *
 * Usage: PixPdqManagerStandIn <port> <patient file>
 * Patient file: one patient a line "ids;family;given;birthTime;gender", ids "root^extension,..."
 * (# starts a comment).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PixPdqManagerStandIn {

	static final String HL7 = "urn:hl7-org:v3";
	static final String WSA = "http://www.w3.org/2005/08/addressing";
	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String CUSTODIAN = "1.2.40.0.34.99.4613";

	/** A patient of the file. */
	static class Patient {
		final List<String[]> ids = new ArrayList<String[]>();
		String family, given, birthTime, gender;
	}

	private final List<Patient> patients;
	/** The rest of the result of a PDQ query by its query id, kept for continue/cancel. */
	private final Map<String, List<Patient>> pending = new ConcurrentHashMap<String, List<Patient>>();
	private HttpServer server;

	public PixPdqManagerStandIn(String patientFile) throws IOException {
		patients = read(patientFile);
	}

	static List<Patient> read(String file) throws IOException {
		List<Patient> ret = new ArrayList<Patient>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(";", -1);
			Patient p = new Patient();
			for (String id : f[0].split(","))
				p.ids.add(id.trim().split("\\^", 2));
			p.family = f.length > 1 ? f[1] : "";
			p.given = f.length > 2 ? f[2] : "";
			p.birthTime = f.length > 3 ? f[3] : "";
			p.gender = f.length > 4 ? f[4] : "";
			ret.add(p);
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

	private void handle(HttpExchange ex) throws IOException {
		byte[] rsp;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			rsp = answer(in.readAllBytes()).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			rsp = envelope("http://www.w3.org/2005/08/addressing/soap/fault", null,
					"<env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
							+ esc(String.valueOf(e.getMessage())) + "</env:Text></env:Reason></env:Fault>").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, rsp.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(rsp);
		}
	}

	/** The SOAP reply to a SOAP request. */
	String answer(byte[] request) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		String messageId = text(first(doc.getDocumentElement(), WSA, "MessageID"));
		Element body = first(doc.getDocumentElement(), SOAP12, "Body");
		Element msg = body == null ? null : firstChildElement(body);
		if (msg == null)
			throw new IllegalArgumentException("no message in the SOAP body");
		switch (msg.getLocalName()) {
		case "PRPA_IN201309UV02":
			return envelope("urn:hl7-org:v3:PRPA_IN201310UV02", messageId, pixQuery(msg));
		case "PRPA_IN201305UV02":
			return envelope("urn:hl7-org:v3:PRPA_IN201306UV02", messageId, pdqQuery(msg));
		case "QUQI_IN000003UV01":
			return envelope("urn:hl7-org:v3:PRPA_IN201306UV02", messageId, pdqContinue(msg));
		case "QUQI_IN000003UV01_Cancel":
			return envelope("urn:hl7-org:v3:MCCI_IN000002UV01", messageId, pdqCancel(msg));
		default:
			throw new IllegalArgumentException("unsupported message " + msg.getLocalName());
		}
	}

	/* ---------------- PIX ---------------- */

	String pixQuery(Element msg) {
		Element params = first(msg, HL7, "parameterList");
		Element pid = first(first(params, HL7, "patientIdentifier"), HL7, "value");
		List<String> dataSources = new ArrayList<String>();
		for (Element ds : all(params, HL7, "dataSource"))
			for (Element v : all(ds, HL7, "value"))
				dataSources.add(v.getAttribute("root"));
		Patient p = pid == null ? null : find(pid.getAttribute("root"), pid.getAttribute("extension"));
		StringBuilder cap = new StringBuilder();
		cap.append("<controlActProcess classCode=\"CACT\" moodCode=\"EVN\"><code code=\"PRPA_TE201310UV02\" codeSystem=\"2.16.840.1.113883.1.6\"/>");
		if (p != null) {
			cap.append("<subject typeCode=\"SUBJ\"><registrationEvent classCode=\"REG\" moodCode=\"EVN\"><statusCode code=\"active\"/>")
					.append("<subject1 typeCode=\"SBJ\"><patient classCode=\"PAT\">");
			// ITI-45 answers an unrecognised data source domain with AE. Here a dataSource root
			// that no id of the patient has only leaves the found patient without ids, and the
			// answer stays AA/OK.
			for (String[] id : p.ids)
				if (dataSources.isEmpty() || dataSources.contains(id[0]))
					cap.append(ii("id", id));
			cap.append("<statusCode code=\"active\"/><patientPerson classCode=\"PSN\" determinerCode=\"INSTANCE\">")
					.append("<name nullFlavor=\"NA\"/></patientPerson></patient></subject1>")
					.append(custodian()).append("</registrationEvent></subject>");
		}
		cap.append("<queryAck><queryId").append(attrs(first(msg, HL7, "queryId"))).append("/>")
				.append("<queryResponseCode code=\"").append(p != null ? "OK" : "AE").append("\"/></queryAck>")
				.append(copy(first(msg, HL7, "queryByParameter"))).append("</controlActProcess>");
		String ack = p != null ? acknowledgement("AA", msg, null)
				: acknowledgement("AE", msg, "<acknowledgementDetail typeCode=\"E\"><code code=\"204\" codeSystem=\"2.16.840.1.113883.5.1100\" displayName=\"Unknown Key Identifier\"/>"
						+ "<text>unknown patient id</text></acknowledgementDetail>");
		return message("PRPA_IN201310UV02", msg, ack, cap.toString());
	}

	/* ---------------- PDQ ---------------- */

	String pdqQuery(Element msg) {
		Element qbp = first(msg, HL7, "queryByParameter");
		Element params = first(qbp, HL7, "parameterList");
		List<Patient> found = new ArrayList<Patient>();
		for (Patient p : patients)
			if (matches(p, params))
				found.add(p);
		Element qid = first(qbp, HL7, "queryId");
		int quantity = intValue(first(qbp, HL7, "initialQuantity"), found.size());
		return pdqResult(msg, qbp, qid, found, quantity);
	}

	String pdqContinue(Element msg) {
		Element cont = first(msg, HL7, "queryContinuation");
		Element qid = first(cont, HL7, "queryId");
		List<Patient> rest = qid == null ? null : pending.get(key(qid));
		if (rest == null)
			return message("PRPA_IN201306UV02", msg, acknowledgement("AE", msg, "<acknowledgementDetail typeCode=\"E\"><text>unknown query id</text></acknowledgementDetail>"),
					"<controlActProcess classCode=\"CACT\" moodCode=\"EVN\"><queryAck><queryResponseCode code=\"AE\"/></queryAck></controlActProcess>");
		int quantity = intValue(first(cont, HL7, "continuationQuantity"), rest.size());
		return pdqResult(msg, null, qid, rest, quantity);
	}

	String pdqCancel(Element msg) {
		Element qid = first(first(msg, HL7, "queryContinuation"), HL7, "queryId");
		boolean known = qid != null && pending.remove(key(qid)) != null;
		return message("MCCI_IN000002UV01", msg, known ? acknowledgement("AA", msg, null)
				: acknowledgement("AE", msg, "<acknowledgementDetail typeCode=\"E\"><text>unknown query id</text></acknowledgementDetail>"), "");
	}

	private String pdqResult(Element msg, Element qbp, Element qid, List<Patient> found, int quantity) {
		// Worked example: 5 matches with initialQuantity 2 send 2 and store 3; continuations
		// asking for 2 then send 2 (storing 1) and 1 (removing the entry). A negative quantity
		// sends none.
		int current = Math.min(Math.max(quantity, 0), found.size());
		List<Patient> sent = new ArrayList<Patient>(found.subList(0, current));
		List<Patient> rest = new ArrayList<Patient>(found.subList(current, found.size()));
		if (qid != null) {
			if (rest.isEmpty())
				pending.remove(key(qid));
			else
				pending.put(key(qid), rest);
		}
		StringBuilder cap = new StringBuilder();
		cap.append("<controlActProcess classCode=\"CACT\" moodCode=\"EVN\"><code code=\"PRPA_TE201306UV02\" codeSystem=\"2.16.840.1.113883.1.6\"/>");
		for (Patient p : sent) {
			cap.append("<subject typeCode=\"SUBJ\"><registrationEvent classCode=\"REG\" moodCode=\"EVN\"><statusCode code=\"active\"/>")
					.append("<subject1 typeCode=\"SBJ\"><patient classCode=\"PAT\">");
			for (String[] id : p.ids)
				cap.append(ii("id", id));
			cap.append("<statusCode code=\"active\"/><patientPerson classCode=\"PSN\" determinerCode=\"INSTANCE\">")
					.append("<name><given>").append(esc(p.given)).append("</given><family>").append(esc(p.family)).append("</family></name>")
					.append("<administrativeGenderCode code=\"").append(esc(p.gender)).append("\"/>")
					.append("<birthTime value=\"").append(esc(p.birthTime)).append("\"/></patientPerson>")
					.append("<subjectOf1><queryMatchObservation classCode=\"COND\" moodCode=\"EVN\"><code code=\"IHE_PDQ\"/><value xsi:type=\"INT\" value=\"100\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/></queryMatchObservation></subjectOf1>")
					.append("</patient></subject1>").append(custodian()).append("</registrationEvent></subject>");
		}
		// On a continuation, found is only the stored rest, so resultTotalQuantity counts what was
		// left (3 in the example above), whereas HL7 defines it as the total of the whole query.
		cap.append("<queryAck><queryId").append(attrs(qid)).append("/><queryResponseCode code=\"")
				.append(found.isEmpty() ? "NF" : "OK").append("\"/>")
				.append("<resultTotalQuantity value=\"").append(found.size()).append("\"/>")
				.append("<resultCurrentQuantity value=\"").append(current).append("\"/>")
				.append("<resultRemainingQuantity value=\"").append(rest.size()).append("\"/></queryAck>");
		if (qbp != null)
			cap.append(copy(qbp));
		else if (qid != null)
			cap.append("<queryByParameter><queryId").append(attrs(qid)).append("/><statusCode code=\"new\"/><responseModalityCode code=\"R\"/><responsePriorityCode code=\"I\"/><parameterList/></queryByParameter>");
		cap.append("</controlActProcess>");
		return message("PRPA_IN201306UV02", msg, acknowledgement("AA", msg, null), cap.toString());
	}

	/** All given parameters must match: ids (any of the values), name parts, birth time, gender. */
	private boolean matches(Patient p, Element params) {
		if (params == null)
			return false;
		boolean any = false;
		for (Element param : all(params, HL7, "livingSubjectId")) {
			any = true;
			boolean hit = false;
			for (Element v : all(param, HL7, "value"))
				hit |= has(p, v.getAttribute("root"), v.getAttribute("extension"));
			if (!hit)
				return false;
		}
		for (Element param : all(params, HL7, "livingSubjectName")) {
			boolean hit = false;
			for (Element v : all(param, HL7, "value")) {
				boolean ok = true;
				for (Element f : all(v, HL7, "family")) {
					any = true;
					// Names match only whole and ignoring case, against the single family and
					// given from the file; no approximate or partial matching is done. Birth time
					// must be the same string, so 19800101 does not find 19800101120000.
					ok &= p.family.equalsIgnoreCase(f.getTextContent().trim());
				}
				for (Element g : all(v, HL7, "given")) {
					any = true;
					ok &= p.given.equalsIgnoreCase(g.getTextContent().trim());
				}
				hit |= ok;
			}
			if (!hit)
				return false;
		}
		for (Element param : all(params, HL7, "livingSubjectBirthTime")) {
			any = true;
			Element v = first(param, HL7, "value");
			if (v == null || !p.birthTime.equals(v.getAttribute("value")))
				return false;
		}
		for (Element param : all(params, HL7, "livingSubjectAdministrativeGender")) {
			any = true;
			Element v = first(param, HL7, "value");
			if (v == null || !p.gender.equalsIgnoreCase(v.getAttribute("code")))
				return false;
		}
		// A parameterList with none of the four parameters gives false, so an empty query finds no
		// patient rather than all of them.
		return any;
	}

	/* ---------------- message parts ---------------- */

	private Patient find(String root, String extension) {
		for (Patient p : patients)
			if (has(p, root, extension))
				return p;
		return null;
	}

	private static boolean has(Patient p, String root, String extension) {
		for (String[] id : p.ids)
			if (id[0].equals(root) && (id.length > 1 ? id[1] : "").equals(extension))
				return true;
		return false;
	}

	private static String key(Element qid) {
		return qid.getAttribute("root") + "^" + qid.getAttribute("extension");
	}

	private static int intValue(Element e, int dflt) {
		try {
			return e == null ? dflt : Integer.parseInt(e.getAttribute("value").trim());
		} catch (NumberFormatException x) {
			return dflt;
		}
	}

	private String message(String name, Element request, String acknowledgement, String controlActProcess) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(name).append(" xmlns=\"").append(HL7).append("\" ITSVersion=\"XML_1.0\">")
				.append("<id root=\"").append(CUSTODIAN).append("\" extension=\"").append(UUID.randomUUID()).append("\"/>")
				.append("<creationTime value=\"").append(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())).append("\"/>")
				.append("<interactionId root=\"2.16.840.1.113883.1.6\" extension=\"").append(name).append("\"/>")
				.append("<processingCode code=\"P\"/><processingModeCode code=\"T\"/><acceptAckCode code=\"NE\"/>");
		// receiver = the request's sender, sender = the request's receiver
		sb.append(device("receiver", "RCV", first(request, HL7, "sender")));
		sb.append(device("sender", "SND", first(request, HL7, "receiver")));
		sb.append(acknowledgement).append(controlActProcess).append("</").append(name).append(">");
		return sb.toString();
	}

	private static String device(String element, String typeCode, Element from) {
		Element id = first(first(from, HL7, "device"), HL7, "id");
		return "<" + element + " typeCode=\"" + typeCode + "\"><device classCode=\"DEV\" determinerCode=\"INSTANCE\"><id"
				+ (id != null ? attrs(id) : " nullFlavor=\"NI\"") + "/></device></" + element + ">";
	}

	private static String acknowledgement(String typeCode, Element request, String detail) {
		return "<acknowledgement><typeCode code=\"" + typeCode + "\"/><targetMessage><id" + attrs(first(request, HL7, "id"))
				+ "/></targetMessage>" + (detail != null ? detail : "") + "</acknowledgement>";
	}

	private static String custodian() {
		return "<custodian typeCode=\"CST\"><assignedEntity classCode=\"ASSIGNED\"><id root=\"" + CUSTODIAN + "\"/></assignedEntity></custodian>";
	}

	private static String ii(String element, String[] id) {
		return "<" + element + " root=\"" + esc(id[0]) + "\"" + (id.length > 1 ? " extension=\"" + esc(id[1]) + "\"" : "") + "/>";
	}

	private static String envelope(String action, String relatesTo, String body) {
		return "<env:Envelope xmlns:env=\"" + SOAP12 + "\" xmlns:wsa=\"" + WSA + "\"><env:Header>"
				+ "<wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID>"
				+ (relatesTo != null ? "<wsa:RelatesTo>" + esc(relatesTo) + "</wsa:RelatesTo>" : "")
				+ "</env:Header><env:Body>" + body + "</env:Body></env:Envelope>";
	}

	/** The attributes of the element (root, extension) as XML text; empty for null. */
	private static String attrs(Element e) {
		if (e == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String a : new String[] { "root", "extension" })
			if (e.hasAttribute(a))
				sb.append(' ').append(a).append("=\"").append(esc(e.getAttribute(a))).append('"');
		return sb.toString();
	}

	private static String copy(Element e) throws RuntimeException {
		if (e == null)
			return "";
		try {
			javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			java.io.StringWriter w = new java.io.StringWriter();
			t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(w));
			return w.toString();
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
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

	private static Element firstChildElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: PixPdqManagerStandIn <port> <patient file>");
			System.exit(1);
		}
		PixPdqManagerStandIn s = new PixPdqManagerStandIn(args[1]);
		s.start(Integer.parseInt(args[0]));
		System.out.println("PIX/PDQ V3 manager stand-in listening on localhost:" + s.port());
	}
}
