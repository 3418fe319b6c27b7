package com.lanbelor.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.stubs.pixpdq.PixPdqManagerStandIn;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCOBFilter;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.security.TestPki;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * What the tests share: the shipped configuration, free ports, MLLP and SOAP over HTTP, signed assertions, the
 * PIX/PDQ manager stand-in and the PostgreSQL database of the tests (.ci/pg-start).
 */
public class GatewayTestSupport {

	public static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
	/** the body content of the SOAP requests whose content only the backend web service stand-in reads */
	public static final String PING = "<ping xmlns=\"urn:test\"><patient>4711</patient></ping>";

	/* ---------------- configuration ---------------- */

	/** the code system SGW of spiritCfg, loaded as the gateway loads it */
	public static SusiCfg shippedConfiguration() throws Exception {
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR("spiritCfg");
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		return new SUSICfgAccess("SGW").cs();
	}

	/** writes the SUSI code system name with the given elements as root/name/name.xml */
	public static void writeCodeSystem(File root, String name, String elements) throws Exception {
		File cs = new File(root, name);
		cs.mkdirs();
		Files.write(new File(cs, name + ".xml").toPath(), ("<SpiritCodeSystem lang=\"EN\" class=\"com.lanbelor.susi.core.SusiCfgImpl\">\n"
				+ elements + "</SpiritCodeSystem>\n").getBytes(StandardCharsets.UTF_8));
	}

	/** the configured objects of the class below the filter's object */
	@SuppressWarnings("unchecked")
	public static <T> List<T> all(SusiCOBFilter filter, Class<T> type) throws Exception {
		return (List<T>) (List<?>) filter.findObjects(new COBIteratorFilterClass(type));
	}

	public static <T> T first(SusiCOBFilter filter, Class<T> type) throws Exception {
		return all(filter, type).get(0);
	}

	/** the configured object of the class with the key, or null */
	public static <T> T withKey(SusiCOBFilter filter, Class<T> type, String key) throws Exception {
		for (T o : all(filter, type))
			if (key.equals(((CodeObject) o).getKey()))
				return o;
		return null;
	}

	/** sets the attribute and lets the object read its settings again */
	public static void configure(CodeObject cob, String attribute, String value) throws Exception {
		cob.setAttribute(attribute, value);
		cob.afterInitCS();
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** the PIX/PDQ manager stand-in with the patient file of stubs/, on a free port */
	public static PixPdqManagerStandIn startPixPdqManager() throws Exception {
		PixPdqManagerStandIn manager = new PixPdqManagerStandIn("stubs/src/main/resources/pixpdq/patients.txt");
		manager.start(0);
		return manager;
	}

	/* ---------------- HL7 v2 over MLLP ---------------- */

	/** starts the V2 server on a free port and returns the port */
	public static int startOnFreePort(V2Server server, STL stl) throws Exception {
		int port = freePort();
		configure(server, "port", String.valueOf(port));
		server.start(stl);
		return port;
	}

	/** sends the MLLP framed message and returns the response without the framing */
	public static String sendMllp(int port, String msg) throws Exception {
		return sendMllpInParts(port, "\u000b" + msg + "\u001c\r");
	}

	/** writes the parts with a pause between them, so that the gateway receives them in separate reads */
	public static String sendMllpInParts(int port, String... parts) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			s.setSoTimeout(30000);
			for (int i = 0; i < parts.length; i++) {
				if (i > 0)
					Thread.sleep(200);
				s.getOutputStream().write(parts[i].getBytes(StandardCharsets.ISO_8859_1));
				s.getOutputStream().flush();
			}
			InputStream in = s.getInputStream();
			ByteArrayOutputStream rsp = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != 0x1c && b != -1)
				if (b != 0x0b)
					rsp.write(b);
			return rsp.toString("ISO-8859-1");
		}
	}

	/** the fields of the MSA segment (MSA-n at index n) */
	public static String[] msa(String rsp) {
		for (String seg : rsp.split("\r"))
			if (seg.startsWith("MSA|"))
				return (seg + "|").split("\\|", -1);
		throw new AssertionError("no MSA in :" + rsp);
	}

	/* ---------------- SOAP over HTTP ---------------- */

	/** starts the SOAP server on a port the system picks (port 0); server.port() is the one it got */
	public static void startOnFreePort(SusiSoapServer server, STL stl) throws Exception {
		server.setAttribute("port", "0");
		server.start(stl);
	}

	/** a SOAP 1.2 envelope with WS-Addressing Action and a new MessageID around the body content */
	public static String soapEnvelope(String action, String body) {
		return "<s:Envelope xmlns:s=\"" + SOAP12_NS + "\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">"
				+ "<s:Header><wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID></s:Header>"
				+ "<s:Body>" + body + "</s:Body></s:Envelope>";
	}

	/** the request of the action with the body content and the assertion (if any) in the WS-Security header */
	public static byte[] soapRequest(String action, String body, Element assertion) throws Exception {
		return withAssertion(new XmlReader().read(soapEnvelope(action, body).getBytes(StandardCharsets.UTF_8)), assertion);
	}

	/** the SOAP message with the assertion (if any) added to its WS-Security header, serialized */
	public static byte[] withAssertion(Document soap, Element assertion) throws Exception {
		if (assertion != null)
			new WSSE11SoapSecurity(soap).addSAML2Assertion((Assertion) SAML2Utilities.fromElement(assertion));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlSerializer().serialize(soap, out);
		return out.toByteArray();
	}

	/** POSTs the SOAP 1.2 request to localhost:port and returns the response (or fault) */
	public static Document postSoap(int port, byte[] rq) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
		try (OutputStream os = con.getOutputStream()) {
			os.write(rq);
		}
		try (InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream()) {
			return new XmlReader().read(in.readAllBytes());
		}
	}

	/** the fault subcodes and reason of the response */
	public static String soapFault(Document rsp) {
		Node f = rsp.getElementsByTagNameNS(SOAP12_NS, "Fault").item(0);
		if (f == null)
			throw new AssertionError("no fault");
		return f.getTextContent();
	}

	/* ---------------- SAML assertions ---------------- */

	/** a bearer assertion of the subject signed by the signer, valid from one minute ago until minutes from now */
	public static SessionContext assertionContext(String issuer, TestPki signer, String subject, int minutes) {
		SessionContext ctx = new SessionContext();
		ctx.setIssuerValue(issuer);
		ctx.setPrivateKey(signer.keys.getPrivate());
		ctx.setCertificates(Collections.singletonList(signer.cert));
		ctx.setSubject(subject);
		ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		ctx.setNotBefore(new DateTime().minusMinutes(Math.max(1, -2 * minutes)));
		ctx.setNotOnOrAfter(new DateTime().plusMinutes(minutes));
		return ctx;
	}

	/** the signed assertion of assertionContext with the attributes */
	public static Element signedAssertion(String issuer, TestPki signer, String subject, int minutes, Attribute... attributes) throws Exception {
		SessionContext ctx = assertionContext(issuer, signer, subject, minutes);
		if (attributes.length > 0)
			ctx.setAttributeList(Arrays.asList(attributes));
		return new AssertionBuilder(ctx).getDOM();
	}

	public static Attribute attribute(String name, String value) {
		return new Attribute() {
			public String getName() { return name; }
			public String getFriendlyName() { return null; }
			public String getNameFormat() { return "urn:oasis:names:tc:SAML:2.0:attrname-format:uri"; }
			public String getValue() { return value; }
		};
	}

	/* ---------------- the test database ---------------- */

	/** the JDBC URL: system property sgw.db.url, environment variable SGW_DB_URL, else localhost:55432; user/password sgw */
	public static String databaseUrl() {
		String url = System.getProperty("sgw.db.url", System.getenv("SGW_DB_URL"));
		return url != null ? url : "jdbc:postgresql://localhost:55432/sgw";
	}

	/** the element of a DtoDSService with this key on the test database */
	public static String dtoDSService(String key) {
		return "<DtoDSService key=\"" + key + "\" url=\"" + databaseUrl() + "\" user=\"sgw\" password=\"sgw\"/>";
	}

	/** the rows of the query with the parameter, each column as text (bytes as ISO-8859-1, SQL NULL as null) */
	public static List<String[]> rows(String sql, String parameter) throws Exception {
		List<String[]> l = new ArrayList<String[]>();
		try (Connection c = DriverManager.getConnection(databaseUrl(), "sgw", "sgw"); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, parameter);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String[] row = new String[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						Object v = rs.getObject(i + 1);
						row[i] = v instanceof byte[] ? new String((byte[]) v, StandardCharsets.ISO_8859_1) : rs.getString(i + 1);
					}
					l.add(row);
				}
			}
		}
		return l;
	}
}
