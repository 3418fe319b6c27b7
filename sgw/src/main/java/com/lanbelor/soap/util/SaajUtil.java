package com.lanbelor.soap.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.xml.messaging.saaj.soap.SOAPDocumentImpl;

/**
 * SAAJ helpers: the SAAJ implementation wraps the DOM nodes of a message; getDomElement gives the
 * plain DOM node behind a SAAJ node (a node that is no SAAJ node is returned unchanged).
 */
public class SaajUtil {

	public static Node getDomElement(Node node) {
		if (node == null) return null;
		if (node instanceof SOAPDocumentImpl) return ((SOAPDocumentImpl) node).getDomDocument();
		if (node.getOwnerDocument() instanceof SOAPDocumentImpl)
			return ((SOAPDocumentImpl) node.getOwnerDocument()).getDomNode(node);
		return node;
	}

	public static Element getDomElement(Element elem) {
		return (Element) getDomElement((Node) elem);
	}
}
