package com.lanbelor.wst.client.trs;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.translog.soap.QuareTec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**<pre>
 * client of the ELGA TRS (treatment relation service): adds a contact of a provider with a patient, invalidates
 * a contact by its ELGA contact id. SOAP 1.2 over HTTP to the WSE; the SAML assertions go into the wsse:Security header.
 * Body (namespace {@link #TRS_NS}):
 *  addContact(contactType, identificationMethod, providerID, patientID, contactDate) -> addContactResponse/contactID
 *  invalidateContact(contactID) -> invalidateContactResponse
 * A SOAP fault is an SException (ELGATRSReturnedFault).
 * </pre>
 */
public class TRSSoapClient {

	public static final String TRS_NS = "urn:lanbelor:sgw:trs";
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

	private final WSE wse;
	private final org.w3c.dom.Element[] assertions;
	private final QuareTec stl;

	public TRSSoapClient(WSE wse, org.w3c.dom.Element[] assertions, QuareTec stl) {
		this.wse = wse;
		this.assertions = assertions;
		this.stl = stl;
	}

	/** @return the id of the contact at the ELGA TRS ("" or "IGNORED": not stored there) */
	public String addContact(String contactType, String identMethod, String providerElgaOrgId, String patientCX, Date contactDate) throws SException {
		stl.debug("addContact type :" + contactType + ", identMethod :" + identMethod + ", provider :" + providerElgaOrgId
				+ ", patient :" + patientCX + ", date :" + contactDate + " using " + wse.url());
		Document rsp = send("addContact", new String[][] { { "contactType", contactType }, { "identificationMethod", identMethod },
				{ "providerID", providerElgaOrgId }, { "patientID", patientCX },
				{ "contactDate", contactDate.toInstant().toString() } });
		NodeList ids = rsp.getElementsByTagNameNS(TRS_NS, "contactID");
		String id = ids.getLength() == 0 ? "" : ids.item(0).getTextContent().trim();
		stl.info("ELGA TRS contact id :" + id);
		return id;
	}

	public void invalidateContact(String elgaContactId) throws SException {
		stl.debug("invalidateContact id :" + elgaContactId + " using " + wse.url());
		send("invalidateContact", new String[][] { { "contactID", elgaContactId } });
		stl.info("ELGA TRS contact '" + elgaContactId + "' invalidated");
	}

	/** posts the operation element with the values as child elements; returns the content of the answer's body */
	private Document send(String operation, String[][] values) throws SException {
		stl.startPart(TRSSoapClient.class, operation);
		HttpURLConnection con = null;
		try {
			MessageFactory mf = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
			SOAPMessage rq = mf.createMessage();
			SOAPHeader header = rq.getSOAPHeader();
			header.addHeaderElement(new QName(WSA_NS, "Action", "wsa")).setTextContent(TRS_NS + "/" + operation);
			header.addHeaderElement(new QName(WSA_NS, "MessageID", "wsa")).setTextContent("urn:uuid:" + UUID.randomUUID());
			header.addHeaderElement(new QName(WSA_NS, "To", "wsa")).setTextContent(wse.url());
			if (assertions != null && assertions.length > 0) {
				SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE_NS, "Security", "wsse"));
				for (org.w3c.dom.Element a : assertions)
					security.appendChild(rq.getSOAPPart().importNode(a, true));
			}
			SOAPElement op = rq.getSOAPBody().addChildElement(new QName(TRS_NS, operation, "trs"));
			for (String[] v : values)
				op.addChildElement(new QName(TRS_NS, v[0], "trs")).setTextContent(v[1]);
			rq.saveChanges();

			con = (HttpURLConnection) wse.URL().openConnection();
			con.setConnectTimeout(wse.connecTimeout());
			con.setReadTimeout(wse.readTimeout());
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", SOAPConstants.SOAP_1_2_CONTENT_TYPE + "; charset=utf-8; action=\""
					+ TRS_NS + "/" + operation + "\"");
			stl.getActPart().setIsCommunicationPart();
			try (OutputStream out = con.getOutputStream()) {
				rq.writeTo(out);
			}
			int httpStatus = con.getResponseCode();
			stl.debug("ELGA TRS answered with HTTP " + httpStatus);
			InputStream in = httpStatus >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null)
				throw new SException(SExceptionInfoTRS.UnableToSendToELGATRS, "HTTP " + httpStatus + " without content", wse.url());
			try {
				MimeHeaders mh = new MimeHeaders();
				mh.addHeader("Content-Type", con.getContentType());
				SOAPBody body = mf.createMessage(mh, in).getSOAPBody();
				if (body.hasFault())
					throw new SException(SExceptionInfoTRS.ELGATRSReturnedFault, body.getFault().getFaultString(), wse.url());
				return body.extractContentAsDocument();
			} finally {
				in.close();
			}
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoTRS.UnableToSendToELGATRS, e.getMessage(), wse.url(), e);
		} catch (IOException e) {
			throw new SException(SExceptionInfoTRS.UnableToSendToELGATRS, e.toString(), wse.url(), e);
		} finally {
			if (con != null)
				con.disconnect();
			stl.stopActPart();
		}
	}
}
