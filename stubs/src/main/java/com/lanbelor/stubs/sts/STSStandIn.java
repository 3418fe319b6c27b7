/*
 * The constructor fixes the key pair and binds the loopback server, community fills the shared
 * community map, and start must be called before anything is answered. handle parses each request,
 * routes it by wst:RequestType to issue or validate, and turns a Fault into a SOAP fault (HTTP 400
 * for Sender, 500 otherwise); any other exception while answering becomes a Receiver fault. Issue
 * and validate share the key pair, so with a key made at start, only assertions from the same
 * instance validate.
 */
package com.lanbelor.stubs.sts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the external WS-Trust 1.3 security token service (STS) the gateway's STS client talks to:
 * SOAP 1.2 over HTTP on a localhost port.
 * <ul>
 * <li>Issue (wst:RequestType .../Issue): answers a wst:RequestSecurityTokenResponseCollection with one SAML 2
 * assertion signed with the stand-in's key. Subject = the NameID of the first assertion of the request's
 * wsse:Security header; attributes = "TokenType" (the request's wst:TokenType), one per claim
 * (ClaimType@Uri = ClaimValue) and the organization of the subject (urn:oasis:names:tc:xspa:1.0:subject:organization-id:
 * that attribute of the input assertion, else its subject NameID - a system asking for its organization); valid for the configured lifetime (shorter if the request's wst:Lifetime/Expires
 * says so). A request with a claim whose URI ends with "PatientID" (a treatment request) for a patient that is not
 * listed in the patient file is denied with a SOAP fault, subcode wst:FailedAuthentication. A request with a claim
 * whose URI ends with "Communities" (home community ids, comma separated) gets one assertion per community,
 * each with the attributes urn:ihe:iti:xca:2010:homeCommunityId and, for a community of the community file,
 * urn:ihe:iti:xca:2010:homeCommunityName and urn:lanbelor:sts:communityEndpoint (its responding gateway).</li>
 * <li>Validate (wst:RequestType .../Validate): wst:Status/wst:Code .../status/valid if the assertion in
 * wst:ValidateTarget carries a signature over itself made with the stand-in's key and now lies in its
 * Conditions NotBefore/NotOnOrAfter, else .../status/invalid with the reason.</li>
 * </ul>
 * The numbers of assertions issued and of validations answered invalid are counted ({@link #issued()},
 * {@link #invalid()}).
 * Patient file: one allowed patient id per line, '#' starts a comment.
 * Community file (the sts/communities.txt resource): "homeCommunityId;name;endpoint URL" per line, '#' starts a comment.
 *
 * Start: java -cp ... com.lanbelor.stubs.sts.STSStandIn port [patientFile] [lifetimeSeconds] [keystore storepass alias]
 * (no patient file: the sts/treatment-patients.txt resource; no keystore: a key pair made at start;
 * default lifetime 300 s)
 */
public class STSStandIn {

	static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
	static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String WSU_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	static final String DSIG_NS = XMLSignature.XMLNS;
	static final String ISSUER = "urn:lanbelor:stubs:sts";
	static final String XSPA_ORG_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	static final String HC_ID = "urn:ihe:iti:xca:2010:homeCommunityId";
	static final String HC_NAME = "urn:ihe:iti:xca:2010:homeCommunityName";
	static final String HC_ENDPOINT = "urn:lanbelor:sts:communityEndpoint";

	private final HttpServer server;
	private final PrivateKey privateKey;
	private final PublicKey publicKey;
	private final Set<String> allowedPatients;
	private final long lifetimeSeconds;
	private final XMLSignatureFactory sigFactory = XMLSignatureFactory.getInstance("DOM");
	private final AtomicInteger issued = new AtomicInteger();
	private final AtomicInteger invalid = new AtomicInteger();
	/** home community id -> name, endpoint */
	private final Map<String, String[]> communities = new ConcurrentHashMap<String, String[]>();

	/**
	 * @param keyStore null: a new RSA key pair
	 */
	public STSStandIn(int port, Set<String> allowedPatients, long lifetimeSeconds, KeyStore keyStore, String alias,
			char[] password) throws Exception {
		if (keyStore == null) {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();
			privateKey = kp.getPrivate();
			publicKey = kp.getPublic();
		} else {
			Key k = keyStore.getKey(alias, password);
			if (!(k instanceof PrivateKey))
				throw new IllegalArgumentException("no private key with the alias " + alias);
			privateKey = (PrivateKey) k;
			publicKey = keyStore.getCertificate(alias).getPublicKey();
		}
		this.allowedPatients = allowedPatients;
		this.lifetimeSeconds = lifetimeSeconds;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
	}

	public static Set<String> readPatients(InputStream in) throws IOException {
		Set<String> ids = new HashSet<String>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;) {
			int hash = line.indexOf('#');
			String id = (hash < 0 ? line : line.substring(0, hash)).trim();
			if (!id.isEmpty())
				ids.add(id);
		}
		return ids;
	}

	/** adds (or replaces) a community of the community file */
	public STSStandIn community(String homeCommunityId, String name, String endpoint) {
		communities.put(homeCommunityId, new String[] { name, endpoint });
		return this;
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

	public String url() {
		// The context is "/", so any path on the port is answered, not only /sts.
		return "http://localhost:" + port() + "/sts";
	}

	/** the number of assertions issued so far */
	public int issued() {
		return issued.get();
	}

	/** the number of validations answered with the status invalid so far */
	public int invalid() {
		return invalid.get();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			Document rq = parse(ex.getRequestBody());
			Element rst = first(rq.getDocumentElement(), WST_NS, "RequestSecurityToken");
			if (rst == null)
				throw new Fault("Sender", "InvalidRequest", "no wst:RequestSecurityToken in the request");
			String requestType = text(first(rst, WST_NS, "RequestType"));
			// Only Issue and Validate are served. The WS-Trust Renew and Cancel request types get
			// a Sender fault with subcode InvalidRequest.
			if ((WST_NS + "/Issue").equals(requestType))
				answer = issue(rq, rst);
			else if ((WST_NS + "/Validate").equals(requestType))
				answer = validate(rst);
			else
				throw new Fault("Sender", "InvalidRequest", "unsupported RequestType " + requestType);
		} catch (Fault f) {
			status = "Sender".equals(f.code) ? 400 : 500;
			answer = f.envelope();
		} catch (Exception e) {
			status = 500;
			answer = new Fault("Receiver", "RequestFailed", e.toString()).envelope();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ### issue ###

	private String issue(Document rq, Element rst) throws Exception {
		String tokenType = text(first(rst, WST_NS, "TokenType"));
		List<String[]> claims = new ArrayList<String[]>();
		List<String> hcids = new ArrayList<String>();
		Element claimsElem = first(rst, WST_NS, "Claims");
		if (claimsElem != null) {
			for (Element ct : children(claimsElem, null, "ClaimType")) {
				String value = text(first(ct, null, "ClaimValue"));
				claims.add(new String[] { ct.getAttribute("Uri"), value });
				// A PatientID claim without ClaimValue gives a null value, which a set read by
				// readPatients never holds, so such a request is denied too.
				if (ct.getAttribute("Uri").endsWith("PatientID") && !allowedPatients.contains(value))
					throw new Fault("Sender", "FailedAuthentication", "no treatment allowed for the patient " + value);
				if (ct.getAttribute("Uri").endsWith("Communities") && value != null)
					for (String id : value.split(","))
						if (!id.trim().isEmpty())
							hcids.add(id.trim());
			}
		}
		if (hcids.isEmpty())
			hcids.add(null);
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		Instant notOnOrAfter = now.plusSeconds(lifetimeSeconds);
		String expires = text(first(rst, WSU_NS, "Expires"));
		// Expires is taken from anywhere in the request and can only shorten the lifetime. Text
		// that Instant.parse rejects ends as a Receiver fault with HTTP 500.
		if (expires != null && Instant.parse(expires).isBefore(notOnOrAfter))
			notOnOrAfter = Instant.parse(expires);

		Element security = first(rq.getDocumentElement(), WSSE_NS, "Security");
		// The input assertion's signature, issuer and lifetime are not checked: its NameID and
		// organization are copied into the new assertions. A WS-Trust STS would authenticate its
		// requester first.
		Element input = security == null ? null : first(security, SAML2_NS, "Assertion");
		String subject = input == null ? null : text(first(input, SAML2_NS, "NameID"));

		StringBuilder b = new StringBuilder();
		b.append("<wst:RequestSecurityTokenResponseCollection xmlns:wst=\"").append(WST_NS).append("\" xmlns:wsu=\"")
				.append(WSU_NS).append("\">");
		for (String hcid : hcids) {
			Element a = assertion(tokenType, claims, hcid, input, subject, now, notOnOrAfter);
			b.append("<wst:RequestSecurityTokenResponse><wst:TokenType>").append(escape(tokenType))
					.append("</wst:TokenType><wst:RequestedSecurityToken>").append(serialize(a))
					.append("</wst:RequestedSecurityToken><wst:Lifetime><wsu:Created>").append(now)
					.append("</wsu:Created><wsu:Expires>").append(notOnOrAfter)
					.append("</wsu:Expires></wst:Lifetime></wst:RequestSecurityTokenResponse>");
		}
		return envelope(b.append("</wst:RequestSecurityTokenResponseCollection>").toString());
	}

	/** a signed assertion with the token type, the claims, the organization of the subject and the community (if any) */
	private Element assertion(String tokenType, List<String[]> claims, String hcid, Element input, String subject,
			Instant now, Instant notOnOrAfter) throws Exception {
		Document doc = newDocument();
		Element a = doc.createElementNS(SAML2_NS, "saml2:Assertion");
		a.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml2", SAML2_NS);
		doc.appendChild(a);
		String id = "_" + UUID.randomUUID();
		a.setAttribute("ID", id);
		a.setIdAttribute("ID", true);
		a.setAttribute("IssueInstant", now.toString());
		a.setAttribute("Version", "2.0");
		add(a, SAML2_NS, "saml2:Issuer", ISSUER);
		Element subj = add(a, SAML2_NS, "saml2:Subject", null);
		add(subj, SAML2_NS, "saml2:NameID", subject == null ? "anonymous" : subject);
		Element cond = add(a, SAML2_NS, "saml2:Conditions", null);
		cond.setAttribute("NotBefore", now.toString());
		cond.setAttribute("NotOnOrAfter", notOnOrAfter.toString());
		Element stmt = add(a, SAML2_NS, "saml2:AttributeStatement", null);
		attribute(stmt, "TokenType", tokenType);
		for (String[] c : claims)
			attribute(stmt, c[0], c[1]);
		String org = input == null ? null : attributeValue(input, XSPA_ORG_ID);
		if (org != null || subject != null)
			attribute(stmt, XSPA_ORG_ID, org != null ? org : subject);
		String[] community = hcid == null ? null : communities.get(hcid);
		if (hcid != null)
			attribute(stmt, HC_ID, hcid);
		if (community != null) {
			attribute(stmt, HC_NAME, community[0]);
			attribute(stmt, HC_ENDPOINT, community[1]);
		}
		sign(a, id, subj);
		issued.incrementAndGet();
		return a;
	}

	/** the first value of the saml:Attribute of the assertion with the name, or null */
	private static String attributeValue(Element assertion, String name) {
		NodeList l = assertion.getElementsByTagNameNS(SAML2_NS, "Attribute");
		for (int i = 0; i < l.getLength(); i++)
			if (name.equals(((Element) l.item(i)).getAttribute("Name")))
				return text(first((Element) l.item(i), SAML2_NS, "AttributeValue"));
		return null;
	}

	private void attribute(Element stmt, String name, String value) {
		Element at = add(stmt, SAML2_NS, "saml2:Attribute", null);
		at.setAttribute("Name", name);
		add(at, SAML2_NS, "saml2:AttributeValue", value);
	}

	private void sign(Element assertion, String id, Element before) throws Exception {
		Reference ref = sigFactory.newReference("#" + id, sigFactory.newDigestMethod(DigestMethod.SHA256, null),
				List.of(sigFactory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
						sigFactory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
				null, null);
		SignedInfo si = sigFactory.newSignedInfo(
				sigFactory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				sigFactory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
				Collections.singletonList(ref));
		KeyInfoFactory kif = sigFactory.getKeyInfoFactory();
		DOMSignContext ctx = new DOMSignContext(privateKey, assertion, before);
		ctx.setDefaultNamespacePrefix("ds");
		sigFactory.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newKeyValue(publicKey))))
				.sign(ctx);
	}

	// ### validate ###

	private String validate(Element rst) throws Exception {
		Element target = first(rst, WST_NS, "ValidateTarget");
		Element assertion = target == null ? null : first(target, SAML2_NS, "Assertion");
		String reason = assertion == null ? "no saml2:Assertion in wst:ValidateTarget" : check(assertion);
		String code = WST_NS + "/status/" + (reason == null ? "valid" : "invalid");
		if (reason != null)
			invalid.incrementAndGet();
		StringBuilder b = new StringBuilder();
		b.append("<wst:RequestSecurityTokenResponse xmlns:wst=\"").append(WST_NS).append("\"><wst:TokenType>")
				.append(WST_NS).append("/RSTR/Status</wst:TokenType><wst:Status><wst:Code>").append(code)
				.append("</wst:Code>");
		if (reason != null)
			b.append("<wst:Reason>").append(escape(reason)).append("</wst:Reason>");
		b.append("</wst:Status></wst:RequestSecurityTokenResponse>");
		return envelope(b.toString());
	}

	/**
	 * @return null: valid, else why not
	 */
	private String check(Element assertion) throws Exception {
		String id = assertion.getAttribute("ID");
		assertion.setIdAttribute("ID", true);
		List<Element> sigs = children(assertion, DSIG_NS, "Signature");
		if (sigs.size() != 1)
			return "the assertion is not signed";
		Element sig = sigs.get(0);
		Element ref = first(sig, DSIG_NS, "Reference");
		if (ref == null || !("#" + id).equals(ref.getAttribute("URI")))
			return "the signature does not reference the assertion";
		DOMValidateContext ctx = new DOMValidateContext(publicKey, sig);
		if (!sigFactory.unmarshalXMLSignature(ctx).validate(ctx))
			return "the signature is not valid";
		Element cond = first(assertion, SAML2_NS, "Conditions");
		Instant now = Instant.now();
		if (cond != null && !cond.getAttribute("NotBefore").isEmpty()
				&& now.isBefore(Instant.parse(cond.getAttribute("NotBefore"))))
			return "the assertion is not yet valid";
		if (cond != null && !cond.getAttribute("NotOnOrAfter").isEmpty()
				&& !now.isBefore(Instant.parse(cond.getAttribute("NotOnOrAfter"))))
			return "the assertion has expired";
		return null;
	}

	// ### SOAP / XML helpers ###

	private static String envelope(String body) {
		return "<env:Envelope xmlns:env=\"" + SOAP12_NS + "\"><env:Body>" + body + "</env:Body></env:Envelope>";
	}

	private static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;
		final String subcode;

		Fault(String code, String subcode, String reason) {
			super(reason);
			this.code = code;
			this.subcode = subcode;
		}

		String envelope() {
			return STSStandIn.envelope("<env:Fault><env:Code><env:Value>env:" + code
					+ "</env:Value><env:Subcode><env:Value xmlns:wst=\"" + WST_NS + "\">wst:" + subcode
					+ "</env:Value></env:Subcode></env:Code><env:Reason><env:Text xml:lang=\"en\">"
					+ escape(getMessage()) + "</env:Text></env:Reason></env:Fault>");
		}
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(buf.toByteArray()));
	}

	private static Document newDocument() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().newDocument();
	}

	private static String serialize(Element e) throws Exception {
		java.io.StringWriter w = new java.io.StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty("omit-xml-declaration", "yes");
		t.transform(new DOMSource(e), new StreamResult(w));
		return w.toString();
	}

	private static Element add(Element parent, String ns, String qname, String text) {
		Element e = parent.getOwnerDocument().createElementNS(ns, qname);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	/** first descendant with the name (ns null: any namespace) */
	private static Element first(Element root, String ns, String localName) {
		NodeList l = root.getElementsByTagNameNS(ns == null ? "*" : ns, localName);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}

	private static List<Element> children(Element parent, String ns, String localName) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())
					&& (ns == null || ns.equals(n.getNamespaceURI())))
				result.add((Element) n);
		}
		return result;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: STSStandIn port [patientFile] [lifetimeSeconds] [keystore storepass alias]");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		Set<String> patients;
		if (args.length > 1) {
			try (InputStream in = new FileInputStream(args[1])) {
				patients = readPatients(in);
			}
		} else {
			try (InputStream in = STSStandIn.class.getResourceAsStream("/sts/treatment-patients.txt")) {
				patients = readPatients(in);
			}
		}
		long lifetime = args.length > 2 ? Long.parseLong(args[2]) : 300;
		KeyStore ks = null;
		String alias = null;
		char[] pw = null;
		if (args.length > 5) {
			pw = args[4].toCharArray();
			alias = args[5];
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(args[3])) {
				ks.load(in, pw);
			}
		}
		STSStandIn sts = new STSStandIn(port, patients, lifetime, ks, alias, pw);
		try (InputStream in = STSStandIn.class.getResourceAsStream("/sts/communities.txt")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				String[] c = line.replaceAll("#.*", "").trim().split(";");
				if (c.length == 3)
					sts.community(c[0].trim(), c[1].trim(), c[2].trim());
			}
		}
		sts.start();
		System.out.println("STS stand-in listening on " + sts.url() + " (" + patients.size() + " patients allowed, lifetime "
				+ lifetime + " s)");
	}
}
