/*
 * Renders a DOM element as indented XML text under a label for a transaction log; toString
 * serializes the element anew on each call, so the text shows the element as it is at logging
 * time.
 */
package com.lanbelor.translog.soap.contents;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/** a named XML element written to a transaction log */
public class STLXmlElemContent {

	private final Element elem;
	private final String name;

	public STLXmlElemContent(Element elem, String name) {
		this.elem = elem;
		this.name = name;
	}

	@Override
	public String toString() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(elem), new StreamResult(w));
			return name + " :\n" + w;
		} catch (Exception e) {
			// Any failure of the transformation becomes a one-line message naming the element (or
			// null), so toString reports the failure instead of throwing it.
			return name + " : unable to write element " + (elem == null ? null : elem.getNodeName()) + " :" + e;
		}
	}
}
