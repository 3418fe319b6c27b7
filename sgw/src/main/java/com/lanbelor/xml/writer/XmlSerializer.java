/*
 * Writes a DOM node either through a default JAXP identity transformer or through Apache
 * XMLSerializer with a given OutputFormat.
 */
package com.lanbelor.xml.writer;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML.
 */
public class XmlSerializer
{
	public void serialize(Node node, OutputStream out) throws IOException
	{
		try
		{
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
		}
		catch (TransformerException e)
		{
			// Wrapping keeps IOException as the only checked exception of both methods.
			throw new IOException(e);
		}
	}

	public void serialize(Node node, OutputStream out, OutputFormat format) throws IOException
	{
		XMLSerializer ser = new XMLSerializer(out, format);
		// Any node that is not a Document is cast to Element, so a text or attribute node throws
		// ClassCastException.
		if (node instanceof Document)
		{
			ser.serialize((Document) node);
		}
		else
		{
			ser.serialize((Element) node);
		}
	}
}
