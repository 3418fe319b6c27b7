/*
 * Serializes an element through the transformer path of XmlSerializer and returns the bytes or
 * their UTF-8 text.
 */
package com.lanbelor.xml.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;

/**
 * Dumps a DOM element to text or bytes (UTF-8).
 */
public class XmlDumpUtil
{
	public static byte[] elemToByteATransformer(Element elem) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(elem, baos);
		return baos.toByteArray();
	}

	public static String elemToString(Element elem) throws IOException
	{
		// UTF-8 matches the transformer's default XML output encoding.
		return new String(elemToByteATransformer(elem), StandardCharsets.UTF_8);
	}
}
