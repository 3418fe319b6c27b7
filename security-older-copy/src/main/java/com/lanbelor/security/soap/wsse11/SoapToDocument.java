package com.lanbelor.security.soap.wsse11;

import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class converts a SOAP structure (document) into a simple org.w3c.dom.Document 
 */
public class SoapToDocument {

	private LinkedList<AttachmentPart> listAttachments = new LinkedList<AttachmentPart>();

	public LinkedList<AttachmentPart> getAttachments() {
		return listAttachments;
	}

	/**
	 * Stores the caller's list itself, so later calls read and append to that same list.
	 */
	public void setAttachments(LinkedList<AttachmentPart> li) {
		this.listAttachments = li;
	}

	/**
	 * The input must use the SOAP 1.2 envelope namespace; a SOAP 1.1 document has no matching
	 * Body, so this throws SOAPException.
	 */
	public SOAPMessage toSoap(Document doc) throws SOAPException {

		MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
		SOAPMessage message = messageFactory.createMessage();

		Document envDoc = message.getSOAPBody().getOwnerDocument();

		// Find the original body
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
		// Only the first Body in document order is used.
		Element body = (Element) nl.item(0);
		if (body == null) {
			throw new SOAPException("Body is null or soap version mismatch");
		}

		// Find the original header
		nl = doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
		Element header = (Element) nl.item(0);

		// The factory's skeleton Body is swapped for the input's Body; replaceChild needs that
		// skeleton Body to be a direct child of the envelope element.
		NodeList nlOldBody = envDoc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
		Element oldBody = (Element) nlOldBody.item(0);
		// importNode with deep set to true copies the whole subtree into envDoc, since a node
		// owned by another document cannot be inserted directly.
		Node body_to_be_imported = envDoc.importNode(body, true);
		envDoc.getDocumentElement().replaceChild(body_to_be_imported, oldBody);

		// If the input has no Header, the new message keeps whatever header the factory created.
		if (header != null) {
			NodeList nlOldHeader = envDoc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
			Element oldHeader = (Element) nlOldHeader.item(0);
			Node header_to_be_imported = envDoc.importNode(header, true);

			envDoc.getDocumentElement().replaceChild(header_to_be_imported, oldHeader);

		}
		int size = listAttachments.size();

		// Attachments are added in list order.
		for (int i = 0; i < size; i++) {
			message.addAttachmentPart(listAttachments.get(i));
		}

		// saveChanges writes the body, header and attachment edits into the message before it is
		// returned.
		if (message.saveRequired()) {
			message.saveChanges();
		}
		return message;
	}

	/**
	 * Same steps as toSoap, but with the SOAP 1.1 factory and namespace; a SOAP 1.2 document finds
	 * no Body and throws SOAPException.
	 */
	public SOAPMessage toSoap11(Document doc) throws SOAPException {

		MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
		SOAPMessage message = messageFactory.createMessage();

		Document envDoc = message.getSOAPBody().getOwnerDocument();

		// Find the original body
		NodeList nl = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element body = (Element) nl.item(0);
		if (body == null) {
			throw new SOAPException("Body is null or soap version mismatch");
		}

		// Find the original header
		nl = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
		Element header = (Element) nl.item(0);

		NodeList nlOldBody = envDoc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element oldBody = (Element) nlOldBody.item(0);
		Node body_to_be_imported = envDoc.importNode(body, true);
		envDoc.getDocumentElement().replaceChild(body_to_be_imported, oldBody);

		if (header != null) {
			NodeList nlOldHeader = envDoc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			Element oldHeader = (Element) nlOldHeader.item(0);
			Node header_to_be_imported = envDoc.importNode(header, true);

			envDoc.getDocumentElement().replaceChild(header_to_be_imported, oldHeader);

		}
		int size = listAttachments.size();

		for (int i = 0; i < size; i++) {
			message.addAttachmentPart(listAttachments.get(i));
		}

		if (message.saveRequired()) {
			message.saveChanges();
		}
		return message;
	}

	public Document toDocument(SOAPMessage msg) throws Exception {
		try {

			// Takes the owner document of the Body, so the whole envelope is serialized, not just
			// the body.
			Document soapMsgDocument = msg.getSOAPBody().getOwnerDocument();

			Document newresponse = null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputFormat format = new OutputFormat();
			format.setIndent(0);

			// Going through bytes gives a Document that is separate from the SAAJ message's own
			// DOM.
			new XmlSerializer().serialize(soapMsgDocument, baos, format);

			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
			newresponse = new XmlReader().read(is);

			Iterator<?> iterator = msg.getAttachments();

			while (iterator.hasNext()) {
				Object o = iterator.next();
				// Only AttachmentPart objects are kept; any other element of the iterator is
				// skipped.
				if (o instanceof AttachmentPart) {
					AttachmentPart a = (AttachmentPart) o;

					listAttachments.add(a);
				}

			}
			return newresponse;
		}

		catch (Exception e) {
			// Any failure, checked or unchecked, is rethrown as a plain Exception with the
			// original as its cause.
			throw new Exception(e);
		}

	}

}
