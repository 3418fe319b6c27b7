/*
 * Writes a SignedDocument's attributes to DOM from its typed id and creationDateTime plus its
 * attribute map. Current typed values win over the map's strings, and any attribute flagged as an
 * ID is registered on the DOM element so Document.getElementById can find it.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.Map;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * A thread-safe Marshaller for {@link SignedDocument} objects.
 */
public class SignedDocumentMarshaller extends AbstractWSTrustObjectMarshaller {

	protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
		SignedDocument elgaDoc = (SignedDocument) xmlObject;	
	
        // A null id or date skips this step, but a map entry with the same name is still written
        // by the loop with the map's string.
        if (elgaDoc.getId()!=null) {
            domElement.setAttributeNS(null, "id", elgaDoc.getId());
        }
        
        if (elgaDoc.getCreationDateTime()!=null) {
            domElement.setAttributeNS(null, "creationDateTime", elgaDoc.getCreationDateTime().toString());
        }
        
        
        // After unmarshalling, this map also holds id and creationDateTime, because the
        // unmarshaller stores every attribute in it. Those entries are written with the current
        // typed values when these differ from the original strings.
        for (Map.Entry<QName, String> entry : elgaDoc.getUnknownAttributes().entrySet()) {
            Attr attribute = XMLHelper.constructAttribute(domElement.getOwnerDocument(), entry.getKey());
            String value = entry.getValue();
            // Only names with no namespace are reconciled, so an id attribute in some namespace
            // keeps its map value.
            if ("".equals(entry.getKey().getNamespaceURI())) {
                if ("id".equals(entry.getKey().getLocalPart()) && elgaDoc.getId() != null) {
                    // The id is replaced by the typed value whenever one is set, without comparing
                    // strings.
                    value = elgaDoc.getId();
                } else if ("creationDateTime".equals(entry.getKey().getLocalPart())
                        && elgaDoc.getCreationDateTime() != null
                        && !elgaDoc.getCreationDateTime().isEqual(new DateTime(value))) {
                    // The map string is kept when it parses to the same instant, so its original
                    // formatting, such as the offset, survives. A different instant is rewritten
                    // with toString. A map string that Joda cannot parse throws
                    // IllegalArgumentException from new DateTime.
                    value = elgaDoc.getCreationDateTime().toString();
                }
            }
            attribute.setValue(value);
            
            domElement.setAttributeNodeNS(attribute);
            // Configuration holds ID attribute names globally and the map holds them per object; a
            // match in either marks the DOM attribute as an ID.
            if (Configuration.isIDAttribute(entry.getKey()) ||
                    elgaDoc.getUnknownAttributes().isIDAttribute(entry.getKey())) {
                attribute.getOwnerElement().setIdAttributeNode(attribute, true);
            }
        }
		
	}

	

}
