/*
 * Parses XML from a stream, byte array or file into a namespace-aware DOM; the byte form delegates
 * to the stream form. Each call builds a fresh DocumentBuilder with secure processing on and
 * external entities and external DTD loading off.
 */
package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads an XML document into a namespace-aware DOM.
 */
public class XmlReader
{
	public Document read(InputStream in) throws IOException, SAXException, ParserConfigurationException
	{
		return builder().parse(in);
	}

	public Document read(byte[] data) throws IOException, SAXException, ParserConfigurationException
	{
		return read(new ByteArrayInputStream(data));
	}

	public Document read(File f) throws IOException, SAXException, ParserConfigurationException
	{
		return builder().parse(f);
	}

	/**
	 * A new factory per call keeps builders unshared, since DocumentBuilder is not thread-safe.
	 */
	private static DocumentBuilder builder() throws ParserConfigurationException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This is a Xerces feature; a parser that lacks it makes setFeature throw
		// ParserConfigurationException, which read passes on.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder();
	}
}
