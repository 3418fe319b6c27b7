package com.lanbelor.translog.soap;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers of the SOAP transaction log */
public class QuareTecUtil {

	/**<pre>
	 * the single element ns:name under elem
	 * @param directChildsOnly true: only the direct children of elem, false: all descendants
	 * @param mandatory true: none found is an error, false: null
	 * more than one found is an error</pre>
	 */
	public static Element getSingleElem(String ns, String name, Element elem, boolean directChildsOnly, boolean mandatory) throws Exception {
		List<Element> found = new ArrayList<Element>();
		if (directChildsOnly) {
			for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && name.equals(n.getLocalName()) && (ns == null || ns.equals(n.getNamespaceURI())))
					found.add((Element) n);
		} else {
			NodeList l = elem.getElementsByTagNameNS(ns == null ? "*" : ns, name);
			for (int i = 0; i < l.getLength(); i++) found.add((Element) l.item(i));
		}
		if (found.size() > 1) throw new Exception("more than one element {" + ns + "}" + name + " found (" + found.size() + ")");
		if (found.isEmpty()) {
			if (mandatory) throw new Exception("element {" + ns + "}" + name + " not found");
			return null;
		}
		return found.get(0);
	}
}
