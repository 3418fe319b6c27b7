package com.lanbelor.security.soap.wsse11;

import com.lanbelor.soap.util.SaajUtil;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapToDocument {
	private LinkedList<AttachmentPart> listAttachments = new LinkedList<AttachmentPart>();
	
	
	/**
	 * @return the attachments
	 */
	public LinkedList<AttachmentPart> getAttachments() {
		// Returns the live list, so changes the caller makes affect later toSoap calls.
		return listAttachments;
	}
	/**
	 * @param attachments the attachments to set
	 */
	
	public void setAttachments(LinkedList<AttachmentPart> attachments) {
		this.listAttachments = attachments;
	}
	
	public SOAPMessage toSoap(Document doc) throws SOAPException{
		MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
		SOAPMessage message = messageFactory.createMessage();
		
		Document envDoc = message.getSOAPBody().getOwnerDocument();
		
		// Takes the first SOAP 1.2 Body anywhere in the input; a SOAP 1.1 envelope has none and
		// fails with the SOAPException below.
		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
		Element body = (Element) nl.item(0);
		if(body==null) throw new SOAPException("Body is null or soap version mismatch");
		nl = doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
		Element header = (Element) nl.item(0); //might not exist
		
		nl = envDoc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
		Element oldBody = (Element) nl.item(0);
		// Nodes from another document cannot be inserted directly, so a deep copy is first
		// imported into the message's document.
		Node body_to_be_imported = envDoc.importNode(body, true);
		body_to_be_imported = SaajUtil.getDomElement(body_to_be_imported);
		oldBody = SaajUtil.getDomElement(oldBody);
		// replaceChild needs oldBody to be a direct child of the envelope element.
		envDoc.getDocumentElement().replaceChild(body_to_be_imported , oldBody);
		// Without an input header the factory's own Header stays in the message.
		if(header!=null){
			nl = envDoc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
			Element oldHeader = (Element) nl.item(0);
			Node header_to_be_imported = envDoc.importNode(header, true);
			header_to_be_imported = SaajUtil.getDomElement(header_to_be_imported);
			oldHeader = SaajUtil.getDomElement(oldHeader);
			envDoc.getDocumentElement().replaceChild(header_to_be_imported, oldHeader);
		}
		
		
        // add attachments
		int size = listAttachments.size();
        // Parts are added in list order; the list is not emptied, so a second toSoap call adds the
        // same parts again.
        for (int i = 0; i < size; i++) {
            message.addAttachmentPart(listAttachments.get(i));
        }
        
        
        // saveChanges brings the message's MIME headers and content up to date with the new body
        // and attachments.
        if (message.saveRequired()) message.saveChanges();
        
        
        return message;
		
	}
	
	public SOAPMessage toSoap11(Document doc) throws SOAPException{
		// Same steps as toSoap with the SOAP 1.1 namespace, except the imported nodes are inserted
		// without passing through SaajUtil.
		MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
		SOAPMessage message = messageFactory.createMessage();
		
		Document envDoc = message.getSOAPBody().getOwnerDocument();
		
		NodeList nl = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		
		
		Element body = (Element) nl.item(0);
		if(body==null) throw new SOAPException("Body is null or soap version mismatch");
		nl = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
		Element header = (Element) nl.item(0); //might not exist
		
		nl = envDoc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element oldBody = (Element) nl.item(0);
		Node body_to_be_imported = envDoc.importNode(body, true);
		envDoc.getDocumentElement().replaceChild(body_to_be_imported , oldBody);
		if(header!=null){
			nl = envDoc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			Element oldHeader = (Element) nl.item(0);
			Node header_to_be_imported = envDoc.importNode(header, true);
			envDoc.getDocumentElement().replaceChild(header_to_be_imported, oldHeader);
		}
        // add attachments
		int size = listAttachments.size();
        for (int i = 0; i < size; i++) {
            message.addAttachmentPart(listAttachments.get(i));
        }
        
        if (message.saveRequired()) message.saveChanges();
        
        
        return message;
		
	}
	
	public Document toDocument(SOAPMessage msg) throws Exception {
		try{
			// The body's owner document is the whole envelope, so Header and Body are both
			// serialized.
			Document soapMsgDocument = msg.getSOAPBody().getOwnerDocument();
			Document newresponse= null;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputFormat format = new OutputFormat();
			// Indent 0 so the serializer adds no indentation to the output.
			format.setIndent(0);
			XmlSerializer ser = new XmlSerializer();
			ser.serialize(soapMsgDocument, baos, format);
			
			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
			
			XmlReader xmlReader=new XmlReader();
			// Reparsing yields a Document separate from the message, so later edits to it do not
			// change msg.
			newresponse= xmlReader.read(is);
			
			// collect attachments
			Iterator<?> iterator = msg.getAttachments();
	        while (iterator.hasNext()) {
	        Object object = iterator.next();
	        
	        // Non-AttachmentPart objects are skipped; matches are appended after any attachments
	        // already in the list.
	        if (object instanceof AttachmentPart) {
	            AttachmentPart attachment = (AttachmentPart) object;
	            listAttachments.add(attachment);
	        }
	        }
			return newresponse;
		}
		catch (Exception e){
			// Every failure, checked or not, is rethrown as a plain Exception with the original as
			// cause.
			throw new Exception(e);
		}
	}
}
