/*
 * Creates an empty namespace-aware DOM document and fills it by marshalling the message through
 * the PDQ supplier marshaller.
 */
package com.lanbelor.hl7v3.util;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Marshals a message into a DOM document.
 */
public class MessageMarshaller {

	public static Document toDocument(Message message) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// That marshaller first wraps a bare QUQIIN000003UV01Type in its element, because the type
		// has no root element of its own.
		MarshallerProvider.getPdqSupplierMarshaller().marshal(message, doc);
		return doc;
	}
}
