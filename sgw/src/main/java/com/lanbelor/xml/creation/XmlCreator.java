/*
 * Creates an empty namespace-aware DOM document whose only node is a root element in the given
 * namespace.
 */
package com.lanbelor.xml.creation;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Creates a new DOM document with a namespaced root element.
 */
public class XmlCreator
{
	public static Document createDocumentWithNS(String rootName, String namespace) throws ParserConfigurationException
	{
		return createDocumentWithNS(rootName, null, namespace);
	}

	public static Document createDocumentWithNS(String rootName, String prefix, String namespace) throws ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// With prefix s and root Envelope the qualified name is s:Envelope; a null prefix leaves
		// the bare root name.
		doc.appendChild(doc.createElementNS(namespace, prefix == null ? rootName : prefix + ":" + rootName));
		return doc;
	}
}
