/*
 * Keeps enum-keyed string values in insertion order beside a DOM document. The stream constructor
 * parses with XmlReader and copies each root attribute whose name equals a key's toString into the
 * map. setValue edits only the map, so a subclass must build the DOM and pass it to setDocument
 * before byteData serializes it.
 */
package com.lanbelor.xml.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * An XML document whose root element carries one attribute per key of the enum T. Subclasses
 * build the document from the values set (setDocument); read from a stream, the root's
 * attributes become the values.
 */
public abstract class XmlParser<T extends Enum<T>>
{
	private final Map<T, String> attributes = new LinkedHashMap<T, String>();

	private Document document = null;

	public XmlParser()
	{
	}

	@SuppressWarnings("unchecked")
	public XmlParser(InputStream in) throws SAXException, IOException, ParserConfigurationException, SException
	{
		document = new XmlReader().read(in);
		// Reads T from the direct superclass, so the runtime class must extend XmlParser with a
		// concrete enum argument; a further subclass yields a plain Class and the cast throws
		// ClassCastException.
		Class<T> keys = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		NamedNodeMap attrs = document.getDocumentElement().getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node a = attrs.item(i);
			for (T key : keys.getEnumConstants())
			{
				// Matching uses the full node name, so a prefixed attribute such as p:key does not
				// match key; unmatched attributes are dropped.
				if (key.toString().equals(a.getNodeName()))
				{
					attributes.put(key, a.getNodeValue());
				}
			}
		}
	}

	/** A null value removes the key. */
	public void setValue(T key, String value)
	{
		if (value == null)
		{
			attributes.remove(key);
		}
		else
		{
			attributes.put(key, value);
		}
	}

	public Set<Map.Entry<T, String>> getAttributes()
	{
		// A view backed by the map, so later setValue calls show through it.
		return attributes.entrySet();
	}

	protected void setDocument(Document document)
	{
		this.document = document;
	}

	public byte[] byteData() throws SException
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new XmlSerializer().serialize(document, baos);
			return baos.toByteArray();
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfo.UnableToSerializeObjectToByteArray, getClass().getSimpleName() + ".byteData", e);
		}
	}
}
