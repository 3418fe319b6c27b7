package com.lanbelor.xml.xpath;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Evaluates an XPath expression on a DOM node. The result type is STRING unless set otherwise.
 * Prefixes are resolved from the declarations of the document element; "s" is the SOAP 1.2
 * envelope.
 */
public class XmlQuery
{
	private QName returnType = XPathConstants.STRING;

	public void setReturnType(QName returnType)
	{
		this.returnType = returnType;
	}

	public Object doXPathQuery(Node node, String xpath) throws XPathExpressionException
	{
		final Node root = node instanceof Document ? ((Document) node).getDocumentElement()
				: node.getOwnerDocument().getDocumentElement();
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext(new NamespaceContext()
		{
			public String getNamespaceURI(String prefix)
			{
				String ns = root.lookupNamespaceURI(prefix);
				if (ns == null && "s".equals(prefix))
				{
					ns = "http://www.w3.org/2003/05/soap-envelope";
				}
				return ns == null ? "" : ns;
			}

			public String getPrefix(String namespaceURI)
			{
				return root.lookupPrefix(namespaceURI);
			}

			public Iterator<String> getPrefixes(String namespaceURI)
			{
				return null;
			}
		});
		return xp.evaluate(xpath, node, returnType);
	}
}
