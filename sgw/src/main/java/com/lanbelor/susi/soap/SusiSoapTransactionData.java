package com.lanbelor.susi.soap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.util.SaajUtil;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * the data of a SOAP transaction: the received SOAP request, its SOAP action and message id,
 * the SOAP version (SOAPConstants.SOAP_1_1_PROTOCOL / SOAP_1_2_PROTOCOL) and the response built by the handlers.
 * </pre>
 */
public class SusiSoapTransactionData extends SusiHttpTransactionData {

	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";

	/** the SOAP action of the request and the one of the response */
	public static class SoapAction {
		private final String rqAction;
		private String rspAction;

		public SoapAction(String rqAction, String rspAction) {
			this.rqAction = rqAction;
			this.rspAction = rspAction;
		}

		public String rqAction() { return rqAction; }

		public String rspAction() { return rspAction; }

		public void rspAction(String rspAction) { this.rspAction = rspAction; }

		@Override
		public String toString() { return rqAction; }
	}

	private final String soapVersion;
	private final SoapAction soapAction;
	private final SOAPMessage soapRq;
	private final String msgId;
	private SOAPMessage soapRsp;
	private boolean forceRspSaveChanges;

	/**
	 * @param rspAction the action of the response, null: the one of the transaction
	 * @param msgId the message id of the request (WS-Addressing MessageID or generated)
	 */
	public SusiSoapTransactionData(String soapVersion, SusiSoapSyncAsync syncAsync, HttpServletRequest httpRq, HttpServletResponse httpRsp,
			String rqAction, String rspAction, SOAPMessage soapRq, String msgId) {
		super(syncAsync, httpRq, httpRsp);
		this.soapVersion = soapVersion;
		this.soapAction = new SoapAction(rqAction, rspAction);
		this.soapRq = soapRq;
		this.msgId = msgId;
	}

	public String soapVersion() { return soapVersion; }

	public SoapAction soapAction() { return soapAction; }

	public String soapActionRqStr() { return soapAction.rqAction(); }

	public String msgId() { return msgId; }

	public SOAPMessage soapRqMessage() { return soapRq; }

	public SOAPMessage soapRspMessage() { return soapRsp; }

	public void soapRspMessage(SOAPMessage soapRsp) { this.soapRsp = soapRsp; }

	/** true: saveChanges() is called on the response before it is written */
	public void forceRspSaveChanges(boolean force) { this.forceRspSaveChanges = force; }

	public boolean forceRspSaveChanges() { return forceRspSaveChanges; }

	public Element soapRqBodyRootElem() throws SException {
		return bodyRootElem(soapRq);
	}

	public Element soapRspBodyRootElem() throws SException {
		return bodyRootElem(soapRsp);
	}

	/** the first element of the body of the message (plain DOM) */
	public static Element bodyRootElem(SOAPMessage msg) throws SException {
		if (msg == null)
			throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, "SusiSoapTransactionData");
		try {
			for (Node n = msg.getSOAPBody().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) return SaajUtil.getDomElement((Element) n);
			return null;
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage, e.getMessage(), "SusiSoapTransactionData", e);
		}
	}

	/** the attachments of the message */
	public List<SoapAttachment> soapAttachements(SOAPMessage msg, STL stl) throws SException {
		List<SoapAttachment> l = new ArrayList<SoapAttachment>();
		if (msg == null) return l;
		try {
			for (Iterator<?> it = msg.getAttachments(); it.hasNext();) {
				AttachmentPart ap = (AttachmentPart) it.next();
				l.add(new SoapAttachment(ap.getContentId(), ap.getContentType(), ap.getRawContentBytes()));
			}
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, "attachments :" + e.getMessage(), "SusiSoapTransactionData", e);
		}
		if (stl.shouldLog().debug()) stl.debug("found '" + l.size() + "' attachments");
		return l;
	}

	/**
	 * creates the response (SOAP version of the request) with the body element and the attachments and sets it;
	 * a request with a WS-Addressing MessageID gets the response action and RelatesTo headers
	 */
	public SOAPMessage createSetSoapRsp(Element body, STL stl, List<SoapAttachment> attachments) throws SException {
		try {
			SOAPMessage m = MessageFactory.newInstance(soapVersion).createMessage();
			String wsaNs = wsaNs(soapRq);
			if (wsaNs != null) {
				SOAPHeader h = m.getSOAPHeader();
				if (soapAction.rspAction() != null)
					h.addHeaderElement(new javax.xml.namespace.QName(wsaNs, "Action", "wsa")).addTextNode(soapAction.rspAction());
				h.addHeaderElement(new javax.xml.namespace.QName(wsaNs, "RelatesTo", "wsa")).addTextNode(msgId);
			}
			SOAPBody b = m.getSOAPBody();
			if (body != null)
				b.appendChild(b.getOwnerDocument().importNode(body, true));
			addAttachments(m, attachments);
			m.saveChanges();
			soapRspMessage(m);
			if (stl.shouldLog().trace()) stl.trace("created SOAP response with '" + (attachments == null ? 0 : attachments.size()) + "' attachments");
			return m;
		} catch (SOAPException e) {
			throw new SException(SExceptionInfoSoap.UnableToCreateSoapMessage, e.getMessage(), "SusiSoapTransactionData", e);
		}
	}

	/** adds the attachments (null: none) as attachment parts to the message */
	public static void addAttachments(SOAPMessage m, List<SoapAttachment> attachments) throws SOAPException {
		if (attachments != null)
			for (SoapAttachment a : attachments) {
				AttachmentPart ap = m.createAttachmentPart();
				ap.setRawContentBytes(a.content(), 0, a.content().length, a.contentType());
				if (a.contentId() != null) ap.setContentId(a.contentId());
				m.addAttachmentPart(ap);
			}
	}

	/** the WS-Addressing namespace of the MessageID header of the message or null */
	public static String wsaNs(SOAPMessage msg) throws SOAPException {
		if (msg == null || msg.getSOAPHeader() == null) return null;
		for (Node n = msg.getSOAPHeader().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "MessageID".equals(n.getLocalName())) return n.getNamespaceURI();
		return null;
	}
}
