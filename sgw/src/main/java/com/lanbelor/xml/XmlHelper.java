/*
 * Static helpers that turn W3C DOM and JDOM trees into strings, convert between the two models,
 * and look up code-system elements with JDOM XPath. createJDOMAttributeMap merges an element's
 * attributes into a code object's attribute map, checking uniqueness constraints per attribute and
 * deriving a key. The key is taken from an explicit key attribute, then from alternative key
 * attributes, then from reference attributes, and finally from the element name. createJDOMXPath
 * prefixes element steps so expressions match a document with a default namespace, and getCL
 * requires exactly one matching element.
 */
package com.lanbelor.xml;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.COBUniqueAttributeConstrains;
import com.lanbelor.cs.reader.ModelKnownXmlElementName;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XmlHelper
{
    private static final Logger logger = Logger.getLogger(XmlHelper.class.getName());

    /**
     * The constructor is private and the class abstract, so the methods are only reached
     * statically.
     */
    private XmlHelper()
    {
    }

    // ------------------------------------------------------------------------
    /** Liefert von einem angegebenen DOM-Knoten die XML-Darstellung in einem String
     *  zur&uuml;ck.
     *  @param node Element|Attribut|Text DOM-Knoten
     *  @return XML String-Darstellung
     */
    public static String nodeToString(Node node)
    {
        try
        {
            Source source = new DOMSource(node);
            StringWriter stringWriter = new StringWriter();
            Result result = new StreamResult( stringWriter );
            TransformerFactory factory = TransformerFactory.newInstance();
            // A transformer created without a stylesheet copies the source unchanged, so it serves
            // here as a plain serializer.
            Transformer transformer = factory.newTransformer();
            transformer.transform( source, result );
            return stringWriter.getBuffer().toString();
        }
        catch( Exception e )
        {
            logger.error("nodeToString: error", e);
        }
        // Any failure in building or running the transformer is logged and reported to the caller
        // as null rather than thrown.
        return null;
    }

    // ------------------------------------------------------------------------
    public static String documentToString(Document doc)
    {
        // Only the root element's subtree is serialized, so nodes that sit beside it in the
        // document, such as a leading comment, are left out.
        Element root = doc.getDocumentElement();
        return nodeToString(root);
    }

    // ------------------------------------------------------------------------
    public static String jdomToString(org.jdom.Document doc)
    {
        // The raw format adds no indentation or line breaks, so the output keeps the document's
        // own whitespace.
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
        return outputter.outputString(doc);
    }

    /**
     * Umwandeln eines JDOM element in String
     *
     * @param doc Element
     * @return Element als String
     */
    // ------------------------------------------------------------------------
    public static String jdomToString(org.jdom.Element doc)
    {
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
        return outputter.outputString(doc);
    }

    // ------------------------------------------------------------------------
    public static HashMap<String, String> createJDOMAttributeMap(org.jdom.Element el,
                                                                 CodeObject       cl,
                                                                 ArrayList<CodeObject> _mapVariables)
    throws CodeSystemException
    {
        List<Attribute> listAttributes = el.getAttributes();
        HashMap<String, String> map = ((COB)cl).getAttributes();
        if (map == null)
        {
            map = new HashMap<String, String>();
        }
        boolean hasVariable = false;
        for (Attribute attribute : listAttributes)
        {// UniqueConstrains pruefen
            // The check receives the value already in the map for this name before it is
            // overwritten, along with the new value, so it can compare the two.
            COBUniqueAttributeConstrains.instance()
                                        .checkConstrains(cl.getType(),
                                                         attribute.getName(),
                                                         map.get(attribute.getName()),
                                                         attribute.getValue());
            map.put(attribute.getName(), attribute.getValue());
            // Any value containing "${" marks the object as holding a variable.
            if(attribute.getValue().indexOf("${") != -1)
            {
                logger.trace("createJDOMAttributeMap: found variable '" + attribute.getValue() + "'");
                hasVariable = true;
            }
        }
        // The object is added to the list once, however many of its attributes hold variables.
        if(hasVariable)
        {
            _mapVariables.add(cl);
        }

        map.put(COBAttribute.elemName + "", el.getName());

        // key/alternative keys
        String key = map.get(COBAttribute.key + "");
        // An explicit key attribute wins; the alternative keys are consulted only when it is
        // absent.
        if (key == null)
        {
            List<String> altKey = ((COB)cl).keyAttributes();
            if(altKey == null)
            {// kein alt.key definiert, immer 'id'
                altKey = new ArrayList<String>(1);
                altKey.add("id");
            }
            // The first alternative key with a value supplies the key, so the list order sets
            // precedence. For example, with no alternatives defined and id="red", the key becomes
            // "red".
            for (String aKey : altKey)
            {
                key = map.get(aKey);
                if (key != null)
                {
                   map.put("key", key);
                   break;
                }
            }
        }
        // wenn CL child-Elemente hat, die als Attribute agegeben waren
        if (key == null)
        {
            // Fallback when no key attribute matched: a child reference is preferred over a plain
            // reference.
            String refChild = map.get(COBAttribute.referenceChilds + "");
            if (refChild != null)
            {
                map.put(COBAttribute.key + "", refChild);
            }
            else
            {
                refChild = map.get(COBAttribute.reference + "");
                map.put(COBAttribute.key + "", refChild);
            }

            // If neither reference is present, the element name becomes the key; for example, an
            // element named "unit" with no key, id or reference attributes gets the key "unit".
            if (refChild == null)
            {
                map.put(COBAttribute.key + "", el.getName());
            }
        }
        else if (map.get(COBAttribute.reference + "") != null)
        {
            // wenn eine CL referenziert wurde, wird keine neue indiziert
            map.put("clone", "true");
        }
        return map;
    } // createJDOMAttributeMap

    /**
     * Umwandeln eines JDOM document in ein normales XML Document (W3C)
     *
     * @param doc Document JDOM Dokument
     *
     * @return Document XML Dokument
     */
    // ------------------------------------------------------------------------
    public static Document convert2Dom(org.jdom.Document doc)
    throws JDOMException
    {
        DOMOutputter output = new DOMOutputter();
        return output.output(doc);
    } // convert2Dom

    /**
     * Umwandeln eines W3C document in ein JDOM document
     *
     * @param doc Document XML Dokument
     * @return Document JDOM Dokument
     */
    // ------------------------------------------------------------------------
    public static org.jdom.Document convert2JDom(Document doc)
    {
        DOMBuilder builder = new DOMBuilder();
        return builder.build(doc);
    } // convert2JDom

    /**
     * Kreiert eine JDOM-xPath Instanz.
     * Zum Defaultnamespace muss ein Prefix erstellt werden, damit xPathsuche drauf passt;
     *
     * @param xPathExpr xPath Expression fuer JDOM-XPath
     * @param defaultNS Default-Namespace
     * @return org.jdom.xpath.XPath XPath Instanz mit defaults
     * @throws JDOMException per JDOM xPath
     */
    public static XPath createJDOMXPath(String xPathExpr, Namespace defaultNS)
    throws JDOMException
    {
        XPath xPath = null;
        // An empty namespace URI means the document has no default namespace, so the expression is
        // used as given.
        if (defaultNS.getURI().length() != 0)
        {
            String defNSPrefix = "cs"; // obsolete konstante definieren
            logger.debug("createJDOMXPath: adding default nsPrefix (" + defNSPrefix + ") to xPath");
            // Every element name after a slash gets the prefix, so "/a/b" becomes "/cs:a/cs:b". Unprefixed
            // names would not match elements in a default namespace.
            xPathExpr = xPathExpr.replaceAll("\\/(?=[A-Za-z_])", "\\/" + defNSPrefix + ":");
            // Steps after "//" are prefixed too, since each slash is checked separately: "//a"
            // becomes "//cs:a". Attribute steps such as "/@x" and a leading name with no slash
            // stay unprefixed.
            xPath = XPath.newInstance(xPathExpr);
            // Binds the prefix inserted above to the default namespace URI, so that prefixed names
            // match elements in that namespace.
            xPath.addNamespace(defNSPrefix, defaultNS.getURI());
        }
        else
        {
            logger.debug("createJDOMXPath: No Default-NameSpace set in Xml");
            xPath = XPath.newInstance(xPathExpr);
        }
        logger.debug("createJDOMXPath: xPath= " + xPath);
        return xPath;
    } // createJDOMXPath

    public static org.jdom.Element getCL(org.jdom.Document doc,
                                         String            classElemm,
                                         String            key,
                                         String            lang)
    throws JDOMException, CodeSystemException
    {
      // key wird als XPath-Variable gebunden, nicht in den Ausdruck eingesetzt
      final String condition = "@" + COBAttribute.key + "=$key";
      final String xPathExpr = "/" + ModelKnownXmlElementName.SpiritCodeSystem + "//" + classElemm + "[" + condition + "]";
      logger.trace("getCL: xPath= " + xPathExpr + ", key= " + key);
      final XPath xPath = XPath.newInstance(xPathExpr);
      // String.valueOf turns a null key into the text "null", so the search then looks for that
      // literal value rather than failing.
      xPath.setVariable("key", String.valueOf(key));
      final List<org.jdom.Element> listElementsCL = xPath.selectNodes(doc);
      // An element is found only when it lies below the root code-system element and its key
      // attribute equals the key exactly; lang is used only in the error messages.
      if ((listElementsCL == null) || (listElementsCL.size() == 0))
      {
          throw new CodeSystemException("CL (key= " + key +
                                               ", lang= " + lang + ") not found");
      }
      if (listElementsCL.size() > 1)
      {
          // Every duplicate is written to standard output before the exception, which helps locate
          // the conflicting entries.
          for (org.jdom.Element e: listElementsCL)
          {
              System.out.println("xml :\n" + jdomToString(e));
          }
          throw new CodeSystemException("CL (key= " + key +
                                               ", lang= " + lang + ") found more than once");
      }
      // At this point the list holds exactly one element.
      return listElementsCL.get(0);
  } // getCL

} // class XmlHelper
