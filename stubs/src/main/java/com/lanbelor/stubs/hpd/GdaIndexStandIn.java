/*
 * Reads the organisation file once into one attribute map per line; after start, any request on
 * any path is parsed by answer and its batchResponse is built as text, and any exception while
 * reading or answering becomes a SOAP fault with HTTP 500.
 */
package com.lanbelor.stubs.hpd;

/*
 * Stands in for the GDA index, an IHE HPD provider directory (Provider Information Query ITI-58: DSML v2
 * batchRequest in SOAP 1.2 over HTTP) on a localhost port, answering from a small file of organisations.
 * Each searchRequest is answered with the organisations matching its equalityMatch filter (on any of their
 * attributes uid, o, displayName, businessCategory), then searchResultDone code 0.
 *
 * Usage: GdaIndexStandIn <port> <organisation file>
 * Organisation file: one a line "issuing authority OID;id;name;displayName;roles" (roles ',' separated,
 * the businessCategory values; uid = "OID:id"), # starts a comment.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GdaIndexStandIn {

	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String DSML = "urn:oasis:names:tc:DSML:2:0:core";

	/** the organisations, each as attribute name -> values */
	private final List<Map<String, List<String>>> organisations = new ArrayList<Map<String, List<String>>>();
	private HttpServer server;

	public GdaIndexStandIn(String organisationFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(organisationFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(";", -1);
			Map<String, List<String>> o = new LinkedHashMap<String, List<String>>();
			o.put("uid", List.of(f[0] + ":" + f[1]));
			o.put("o", List.of(f[2]));
			o.put("displayName", List.of(f[3]));
			List<String> roles = new ArrayList<String>();
			for (String r : f[4].split(","))
				if (!r.trim().isEmpty())
					roles.add(r.trim());
			o.put("businessCategory", roles);
			organisations.add(o);
		}
	}

	public static void main(String[] args) throws IOException {
		GdaIndexStandIn s = new GdaIndexStandIn(args[1]);
		s.start(Integer.parseInt(args[0]));
		System.out.println("GDA index stand-in on localhost:" + s.port());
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
		String body;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			body = answer(in.readAllBytes());
		} catch (Exception e) {
			status = 500;
			body = "<env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code><env:Reason><env:Text xml:lang=\"en\">"
					+ esc(String.valueOf(e.getMessage())) + "</env:Text></env:Reason></env:Fault>";
		}
		byte[] rsp = ("<env:Envelope xmlns:env=\"" + SOAP12 + "\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\"><env:Header>"
				+ "<wsa:Action>urn:ihe:iti:hpd:2010:ProviderInformationQueryResponse</wsa:Action></env:Header><env:Body>" + body
				+ "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, rsp.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(rsp);
		}
	}

	/** the batchResponse to the batchRequest in the SOAP body */
	String answer(byte[] request) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		NodeList batches = doc.getElementsByTagNameNS(DSML, "batchRequest");
		if (batches.getLength() == 0)
			throw new IllegalArgumentException("no DSML batchRequest in the SOAP body");
		Element batch = (Element) batches.item(0);
		StringBuilder b = new StringBuilder("<batchResponse xmlns=\"" + DSML + "\"" + requestID(batch) + ">");
		for (Element search : children(batch, "searchRequest")) {
			// Only an equalityMatch directly under filter is read. DSML also allows and, or, not,
			// substrings and present filters; here those make get(0) throw, which ends in that
			// fault.
			Element match = children(children(search, "filter").get(0), "equalityMatch").get(0);
			String value = children(match, "value").get(0).getTextContent().trim();
			b.append("<searchResponse" + requestID(search) + ">");
			for (Map<String, List<String>> o : organisations) {
				// Attribute names are looked up case-sensitively, unlike LDAP, so name="UID"
				// matches nothing, and values must be exactly equal.
				List<String> values = o.get(match.getAttribute("name"));
				if (values == null || !values.contains(value))
					continue;
				// The search base, scope and size limit are not applied: every match is returned,
				// with its dn built from its uid and whatever dn the request gave.
				b.append("<searchResultEntry dn=\"uid=" + esc(o.get("uid").get(0)) + "," + esc(search.getAttribute("dn")) + "\">");
				for (Map.Entry<String, List<String>> a : o.entrySet()) {
					if (a.getValue().isEmpty() || !requested(search, a.getKey()))
						continue;
					b.append("<attr name=\"" + a.getKey() + "\">");
					for (String v : a.getValue())
						b.append("<value>" + esc(v) + "</value>");
					b.append("</attr>");
				}
				b.append("</searchResultEntry>");
			}
			b.append("<searchResultDone><resultCode code=\"0\" descr=\"success\"/></searchResultDone></searchResponse>");
		}
		return b.append("</batchResponse>").toString();
	}

	/** true: the search asks for the attribute (no attribute list: all) */
	private static boolean requested(Element search, String name) {
		List<Element> attributes = children(search, "attributes");
		if (attributes.isEmpty() || children(attributes.get(0), "attribute").isEmpty())
			return true;
		for (Element a : children(attributes.get(0), "attribute"))
			if (a.getAttribute("name").equalsIgnoreCase(name))
				return true;
		return false;
	}

	private static String requestID(Element e) {
		return e.hasAttribute("requestID") ? " requestID=\"" + esc(e.getAttribute("requestID")) + "\"" : "";
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && DSML.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
				l.add((Element) n);
		return l;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
