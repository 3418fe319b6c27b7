package com.lanbelor.wst.client.trs;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.QuareTec;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**<pre>
 * client of the ELGA TRS (treatment relation service): adds a contact of a provider with a patient, invalidates
 * a contact by its ELGA contact id. SOAP 1.2 over HTTP to the WSE (SusiSoapClient); the SAML assertions go into the
 * wsse:Security header.
 * Body (namespace {@link #TRS_NS}):
 *  addContact(contactType, identificationMethod, providerID, patientID, contactDate) -> addContactResponse/contactID
 *  invalidateContact(contactID) -> invalidateContactResponse
 * A SOAP fault is an SException (ELGATRSReturnedFault).
 * </pre>
 */
public class TRSSoapClient {

	public static final String TRS_NS = "urn:lanbelor:sgw:trs";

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
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element op = doc.createElementNS(TRS_NS, "trs:" + operation);
			for (String[] v : values)
				op.appendChild(doc.createElementNS(TRS_NS, "trs:" + v[0])).setTextContent(v[1]);
			stl.getActPart().setIsCommunicationPart();
			SOAPBody body;
			try {
				body = new SusiSoapClient(wse, assertions, stl, null).process(op, TRS_NS + "/" + operation, null, false).soap().getSOAPBody();
			} catch (SException e) {
				throw new SException(SExceptionInfoTRS.UnableToSendToELGATRS, e.getText(), wse.url(), e);
			}
			if (body.hasFault())
				throw new SException(SExceptionInfoTRS.ELGATRSReturnedFault, body.getFault().getFaultString(), wse.url());
			return body.extractContentAsDocument();
		} catch (SOAPException | ParserConfigurationException e) {
			throw new SException(SExceptionInfoTRS.UnableToSendToELGATRS, e.getMessage(), wse.url(), e);
		} finally {
			stl.stopActPart();
		}
	}
}
