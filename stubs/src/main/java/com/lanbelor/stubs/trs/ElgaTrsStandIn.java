package com.lanbelor.stubs.trs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the ELGA TRS (treatment relation service) the gateway's TRS handlers forward contacts to
 * (client: com.lanbelor.wst.client.trs.TRSSoapClient): SOAP 1.2 over HTTP on a localhost port.
 * <ul>
 * <li>addContact (contactType, identificationMethod, providerID, patientID, contactDate): keeps the contact under a new
 * contact id (state ACTIVE) and answers addContactResponse/contactID.</li>
 * <li>invalidateContact (contactID): sets the kept contact to INVALIDATED and answers invalidateContactResponse;
 * an unknown id is a SOAP fault.</li>
 * </ul>
 * A request without a SAML assertion in its wsse:Security header is a SOAP fault.
 *
 * Start: java -cp ... com.lanbelor.stubs.trs.ElgaTrsStandIn port
 */
public class ElgaTrsStandIn {

	static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
	static final String TRS_NS = "urn:lanbelor:sgw:trs";
	static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	static final String[] CONTACT_FIELDS = { "contactType", "identificationMethod", "providerID", "patientID", "contactDate" };

	private final HttpServer server;
	/** contact id -> the values of the contact and its "state" */
	private final Map<String, Map<String, String>> contacts = new LinkedHashMap<String, Map<String, String>>();

	public ElgaTrsStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** a copy of the contacts kept: contact id -> values (and "state") */
	public synchronized Map<String, Map<String, String>> contacts() {
		Map<String, Map<String, String>> copy = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> e : contacts.entrySet())
			copy.put(e.getKey(), new LinkedHashMap<String, String>(e.getValue()));
		return copy;
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document rq = f.newDocumentBuilder().parse(ex.getRequestBody());
			NodeList security = rq.getElementsByTagNameNS(WSSE_NS, "Security");
			// Only the presence of a saml:Assertion under the first wsse:Security element is
			// checked; its signature, issuer, lifetime and subject are never examined, so a
			// changed assertion still passes.
			if (security.getLength() == 0 || ((Element) security.item(0)).getElementsByTagNameNS(SAML2_NS, "Assertion").getLength() == 0)
				throw new Fault("Sender", "no SAML assertion in the wsse:Security header");
			Element op = null;
			NodeList body = rq.getElementsByTagNameNS(SOAP12_NS, "Body");
			if (body.getLength() > 0)
				for (org.w3c.dom.Node n = body.item(0).getFirstChild(); n != null && op == null; n = n.getNextSibling())
					if (n instanceof Element)
						op = (Element) n;
			if (op == null || !TRS_NS.equals(op.getNamespaceURI()))
				throw new Fault("Sender", "no TRS operation in the SOAP body");
			if ("addContact".equals(op.getLocalName()))
				answer = envelope("<trs:addContactResponse xmlns:trs=\"" + TRS_NS + "\"><trs:contactID>" + addContact(op)
						+ "</trs:contactID></trs:addContactResponse>");
			else if ("invalidateContact".equals(op.getLocalName())) {
				invalidateContact(value(op, "contactID"));
				answer = envelope("<trs:invalidateContactResponse xmlns:trs=\"" + TRS_NS + "\"/>");
			} else
				throw new Fault("Sender", "unknown operation " + op.getLocalName());
		} catch (Fault e) {
			status = "Sender".equals(e.code) ? 400 : 500;
			answer = e.envelope();
		} catch (Exception e) {
			status = 500;
			answer = new Fault("Receiver", e.toString()).envelope();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized String addContact(Element op) throws Fault {
		Map<String, String> c = new LinkedHashMap<String, String>();
		for (String field : CONTACT_FIELDS) {
			String v = value(op, field);
			// Each of the five fields only has to be present and non-empty; values such as
			// contactDate are kept as received, with no format check.
			if (v == null || v.isEmpty())
				throw new Fault("Sender", "addContact without " + field);
			c.put(field, v);
		}
		c.put("state", "ACTIVE");
		String id = UUID.randomUUID().toString();
		contacts.put(id, c);
		return id;
	}

	private synchronized void invalidateContact(String id) throws Fault {
		Map<String, String> c = id == null ? null : contacts.get(id);
		if (c == null)
			throw new Fault("Sender", "unknown contact id " + id);
		c.put("state", "INVALIDATED");
	}

	private static String value(Element op, String name) {
		NodeList l = op.getElementsByTagNameNS(TRS_NS, name);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	private static String envelope(String body) {
		return "<env:Envelope xmlns:env=\"" + SOAP12_NS + "\"><env:Body>" + body + "</env:Body></env:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String text) {
			super(text);
			this.code = code;
		}

		String envelope() {
			return ElgaTrsStandIn.envelope("<env:Fault><env:Code><env:Value>env:" + code + "</env:Value></env:Code>"
					+ "<env:Reason><env:Text xml:lang=\"en\">" + escape(getMessage()) + "</env:Text></env:Reason></env:Fault>");
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ElgaTrsStandIn port");
			System.exit(1);
		}
		ElgaTrsStandIn s = new ElgaTrsStandIn(Integer.parseInt(args[0]));
		s.start();
		System.out.println("ELGA TRS stand-in on http://localhost:" + s.port() + "/trs");
	}
}
