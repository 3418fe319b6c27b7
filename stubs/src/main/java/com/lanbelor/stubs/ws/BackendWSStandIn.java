package com.lanbelor.stubs.ws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a backend web service (web service endpoint, WSE) the gateway forwards SOAP requests to:
 * SOAP 1.1 or 1.2 over HTTP on a localhost port, simple SOAP messages.
 * Every request is answered in its SOAP version with the body
 * <pre>
 * &lt;echo xmlns="urn:sgw:standin:backend" action="(wsa:Action of the request)" assertions="(number of SAML 2
 *       assertions in its wsse:Security header)"&gt;
 *   &lt;received name="(local name of the body root element)" ns="(its namespace)"/&gt;
 *   &lt;value name="(local name of a leaf element of the body)"&gt;(its text)&lt;/value&gt; ...
 * &lt;/echo&gt;
 * </pre>
 * A request that is no SOAP envelope gets HTTP 400 (text/plain). The requests received are kept ({@link #received()}).
 *
 * Start: java -cp ... com.lanbelor.stubs.ws.BackendWSStandIn port
 */
public class BackendWSStandIn {

	static final String NS = "urn:sgw:standin:backend";
	static final String SOAP11_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final HttpServer server;
	private final List<Document> received = Collections.synchronizedList(new ArrayList<Document>());

	public BackendWSStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
	}

	public BackendWSStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** the envelopes received so far */
	public List<Document> received() {
		return received;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] rsp;
		String contentType;
		int status = 200;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document rq = f.newDocumentBuilder().parse(in);
			Element env = rq.getDocumentElement();
			// Any namespace passes this check as long as the root is named Envelope; the answer is
			// built in that same namespace, and anything other than SOAP 1.1 is answered as
			// application/soap+xml.
			if (!"Envelope".equals(env.getLocalName())) throw new IllegalArgumentException("no SOAP envelope");
			received.add(rq);
			String soapNs = env.getNamespaceURI();
			Element body = child(env, soapNs, "Body");
			Element header = child(env, soapNs, "Header");
			Element bodyRoot = firstElement(body);

			Document out = f.newDocumentBuilder().newDocument();
			Element oEnv = (Element) out.appendChild(out.createElementNS(soapNs, "s:Envelope"));
			Element oBody = (Element) oEnv.appendChild(out.createElementNS(soapNs, "s:Body"));
			Element echo = (Element) oBody.appendChild(out.createElementNS(NS, "echo"));
			// The first element named Action in any namespace anywhere in the header is taken, not
			// only a wsa:Action.
			String action = header == null ? null : text(header, "Action");
			echo.setAttribute("action", action == null ? "" : action);
			// Assertions are counted anywhere in the header, not only inside wsse:Security, and
			// none of them is checked.
			echo.setAttribute("assertions", String.valueOf(header == null ? 0 : header.getElementsByTagNameNS(SAML2_NS, "Assertion").getLength()));
			if (bodyRoot != null) {
				Element r = (Element) echo.appendChild(out.createElementNS(NS, "received"));
				r.setAttribute("name", bodyRoot.getLocalName());
				r.setAttribute("ns", bodyRoot.getNamespaceURI() == null ? "" : bodyRoot.getNamespaceURI());
				leaves(bodyRoot, echo);
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(out), new StreamResult(b));
			rsp = b.toByteArray();
			contentType = SOAP11_NS.equals(soapNs) ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8";
		} catch (Exception e) {
			status = 400;
			rsp = ("not a SOAP request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			contentType = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, rsp.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(rsp);
		}
	}

	private static void leaves(Element e, Element echo) {
		Element c = firstElement(e);
		if (c == null) {
			Element v = (Element) echo.appendChild(echo.getOwnerDocument().createElementNS(NS, "value"));
			v.setAttribute("name", e.getLocalName());
			v.setTextContent(e.getTextContent().trim());
			return;
		}
		for (Node n = c; n != null; n = n.getNextSibling())
			if (n instanceof Element) leaves((Element) n, echo);
	}

	private static Element child(Element e, String ns, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) return (Element) n;
		return null;
	}

	private static Element firstElement(Element e) {
		if (e == null) return null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	private static String text(Element e, String localName) {
		NodeList l = e.getElementsByTagNameNS("*", localName);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: BackendWSStandIn port");
			System.exit(1);
		}
		BackendWSStandIn s = new BackendWSStandIn(Integer.parseInt(args[0])).start();
		System.out.println("backend web service stand-in listening on localhost:" + s.port());
	}
}
