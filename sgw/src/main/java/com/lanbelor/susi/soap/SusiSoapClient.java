/*
 * Builds one SOAP request, sends it to the endpoint of the WSE and parses the response. createRq
 * adds the WS-Addressing headers, a wsse:Security header holding deep copies of the assertions,
 * and a copy of the body element; process serializes the result. In multipart mode process wraps
 * those bytes in a hand-written MIME package, and send posts it over HttpURLConnection with the
 * WSE timeouts. The SOAP version is fixed at construction and decides the content types and how
 * the action is carried. lastRq keeps the message of the latest call to process.
 */
package com.lanbelor.susi.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * sends SOAP requests to a web service endpoint (HTTP POST, timeouts of the WSE) and reads the response:
 * the request gets the WS-Addressing headers Action, MessageID and To and, if assertions are given, a
 * wsse:Security header holding them. The SOAP version is the one of the transaction data (none: SOAP 1.2).
 * Multipart requests are sent as MTOM/XOP package (multipart/related, root part application/xop+xml), even
 * without attachments.
 * </pre>
 */
public class SusiSoapClient {

	/** the response of a request */
	public static class SoapClientRsp {
		private final SOAPMessage soap;

		public SoapClientRsp(SOAPMessage soap) {
			this.soap = soap;
		}

		public SOAPMessage soap() { return soap; }
	}

	private final WSE wse;
	private final Element[] assertions;
	private final STL stl;
	private final String soapVersion;
	private SOAPMessage lastRq;

	public SusiSoapClient(WSE wse, Element[] assertions, STL stl, SusiSoapTransactionData data) {
		this.wse = wse;
		this.assertions = assertions;
		this.stl = stl;
		// A null data object or a null version both fall back to SOAP 1.2.
		this.soapVersion = data != null && data.soapVersion() != null ? data.soapVersion() : SOAPConstants.SOAP_1_2_PROTOCOL;
	}

	/** the last request sent */
	public SOAPMessage lastRq() {
		return lastRq;
	}

	public SoapClientRsp processSoapMultipart(Element body, String action, List<SoapAttachment> attachments) throws SException {
		return process(body, action, attachments, true);
	}

	/**
	 * sends the body element (copied) with the attachments
	 * @param multipart true: as MTOM/XOP package, false: simple SOAP (SOAP with attachments if there are any)
	 */
	public SoapClientRsp process(Element body, String action, List<SoapAttachment> attachments, boolean multipart) throws SException {
		stl.startPart(getClass(), "process '" + action + "' " + wse.url());
		try {
			// In multipart mode SAAJ gets no attachments, because they are written below as
			// separate MIME parts. Otherwise SAAJ adds them and builds a SOAP-with-attachments
			// message.
			SOAPMessage rq = createRq(body, action, multipart ? null : attachments);
			lastRq = rq;
			byte[] content;
			String contentType;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rq.writeTo(out);
			// This header is present because createRq calls saveChanges; it is only used in the
			// non-multipart branch.
			String soapCT = rq.getMimeHeaders().getHeader("Content-Type")[0];
			if (multipart) {
				// Each request gets a new random boundary, and the root part is named by the start
				// Content-ID.
				String boundary = "uuid:" + UUID.randomUUID();
				String start = "<root.message@sgw>";
				// The start-info and the root part type are application/soap+xml for SOAP 1.2,
				// otherwise text/xml.
				String startInfo = SOAPConstants.SOAP_1_2_PROTOCOL.equals(soapVersion) ? SOAPConstants.SOAP_1_2_CONTENT_TYPE : SOAPConstants.SOAP_1_1_CONTENT_TYPE;
				ByteArrayOutputStream mp = new ByteArrayOutputStream();
				part(mp, boundary, "application/xop+xml; charset=UTF-8; type=\"" + startInfo + "\"", start, out.toByteArray());
				if (attachments != null)
					for (SoapAttachment a : attachments)
						part(mp, boundary, a.contentType(), a.contentId(), a.content());
				// The closing delimiter is the boundary with two trailing dashes, for example
				// "--uuid:…--".
				mp.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
				content = mp.toByteArray();
				contentType = "multipart/related; type=\"application/xop+xml\"; boundary=\"" + boundary + "\"; start=\"" + start
						+ "\"; start-info=\"" + startInfo + "\"";
			} else {
				content = out.toByteArray();
				contentType = soapCT;
			}
			// SOAP 1.2 carries the action as a content type parameter, so action "urn:a" appends
			// '; action="urn:a"'. SOAP 1.1 uses the SOAPAction header set in send instead.
			if (SOAPConstants.SOAP_1_2_PROTOCOL.equals(soapVersion) && action != null)
				contentType += "; action=\"" + action + "\"";
			return send(content, contentType, action);
		} catch (SOAPException | IOException e) {
			throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, wse.url() + " :" + e.getMessage(), "SusiSoapClient", e);
		} finally {
			stl.stopActPart();
		}
	}

	/**
	 * Writes the part headers in US-ASCII, then a blank line, the raw bytes and a CRLF. A null
	 * contentId leaves out the Content-ID header.
	 */
	private static void part(ByteArrayOutputStream mp, String boundary, String contentType, String contentId, byte[] content) throws IOException {
		StringBuilder b = new StringBuilder("--").append(boundary).append("\r\nContent-Type: ").append(contentType)
				.append("\r\nContent-Transfer-Encoding: binary\r\n");
		if (contentId != null) b.append("Content-ID: ").append(contentId).append("\r\n");
		mp.write(b.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
		mp.write(content);
		mp.write("\r\n".getBytes(StandardCharsets.US_ASCII));
	}

	private SOAPMessage createRq(Element body, String action, List<SoapAttachment> attachments) throws SOAPException {
		SOAPMessage m = MessageFactory.newInstance(soapVersion).createMessage();
		SOAPHeader h = m.getSOAPHeader();
		if (action != null)
			h.addHeaderElement(new QName(SusiSoapTransactionData.WSA_NS, "Action", "wsa")).addTextNode(action);
		// Every request gets a fresh MessageID.
		h.addHeaderElement(new QName(SusiSoapTransactionData.WSA_NS, "MessageID", "wsa")).addTextNode("urn:uuid:" + UUID.randomUUID());
		h.addHeaderElement(new QName(SusiSoapTransactionData.WSA_NS, "To", "wsa")).addTextNode(wse.url());
		// An empty array adds no Security header. importNode copies each assertion into this
		// message's document, so the caller's elements are not moved.
		if (assertions != null && assertions.length > 0) {
			SOAPHeaderElement sec = h.addHeaderElement(new QName(SExceptionInfoWSSE.WSSE_NS, "Security", "wsse"));
			for (Element a : assertions)
				sec.appendChild(sec.getOwnerDocument().importNode(a, true));
		}
		if (body != null)
			m.getSOAPBody().appendChild(m.getSOAPBody().getOwnerDocument().importNode(body, true));
		SusiSoapTransactionData.addAttachments(m, attachments);
		// This updates the MIME headers, including the Content-Type that process reads afterwards.
		m.saveChanges();
		return m;
	}

	private SoapClientRsp send(byte[] content, String contentType, String action) throws IOException, SException, SOAPException {
		HttpURLConnection con = (HttpURLConnection) wse.URL().openConnection();
		try {
			con.setConnectTimeout(wse.connecTimeout());
			con.setReadTimeout(wse.readTimeout());
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			// A null action under SOAP 1.1 is sent as an empty quoted SOAPAction "".
			if (SOAPConstants.SOAP_1_1_PROTOCOL.equals(soapVersion))
				con.setRequestProperty("SOAPAction", "\"" + (action == null ? "" : action) + "\"");
			if (stl.shouldLog().debug()) stl.debug("send '" + content.length + "' bytes to " + wse.url());
			try (OutputStream os = con.getOutputStream()) {
				os.write(content);
			}
			int status = con.getResponseCode();
			// Status 400 and above is read from the error stream, so a SOAP fault sent with HTTP
			// 500 is still parsed. A null stream gives zero bytes and is rejected below.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			byte[] rsp = in == null ? new byte[0] : in.readAllBytes();
			String rspCT = con.getContentType();
			if (stl.shouldLog().debug()) stl.debug("received HTTP " + status + ", '" + rsp.length + "' bytes, " + rspCT);
			// Rejects an empty body, a missing content type, or one that holds neither "xml" nor
			// starts with "multipart/", for example an HTML error page.
			if (rsp.length == 0 || rspCT == null || !(rspCT.contains("xml") || rspCT.startsWith("multipart/")))
				throw new SException(SExceptionInfoSoap.UnableToSendSoapRq, "HTTP " + status + " without SOAP response from " + wse.url(), "SusiSoapClient");
			MimeHeaders mh = new MimeHeaders();
			// HttpURLConnection reports the status line under a null key, which is skipped here.
			for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet())
				if (e.getKey() != null)
					for (String v : e.getValue()) mh.addHeader(e.getKey(), v);
			// The dynamic protocol lets the response be either SOAP version, chosen from its
			// content type.
			SOAPMessage m = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(mh, new ByteArrayInputStream(rsp));
			// Forces parsing now, so a malformed response throws SOAPException here and process
			// reports it as UnableToProcessSoapRq.
			m.getSOAPPart().getEnvelope();
			return new SoapClientRsp(m);
		} finally {
			// Runs on every path, including after an exception.
			con.disconnect();
		}
	}
}
