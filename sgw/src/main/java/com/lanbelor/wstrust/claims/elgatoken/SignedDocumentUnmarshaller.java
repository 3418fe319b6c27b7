/*
 * Reads a SignedDocument's attributes. id and creationDateTime are parsed into typed fields, and
 * every attribute, these two included, is also copied into the attribute map that the marshaller
 * later reconciles against the typed values. Child elements are ignored.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.joda.time.DateTime;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

/**
 * A thread safe Unmarshaller for {@link SignedDocument} objects.
 */
public class SignedDocumentUnmarshaller extends AbstractWSTrustObjectUnmarshaller {
			
	protected void processAttribute (XMLObject samlCd, Attr attribute) throws UnmarshallingException {
	
		SignedDocument elgaDoc = (SignedDocument) samlCd;
		
		// The match is on local name only, so an id attribute in any namespace also sets the typed
		// id.
		if (attribute.getLocalName().equals("id")){
		    try{
		    	elgaDoc.setId(attribute.getValue());
		    }catch(NullPointerException ex){
		    	throw new UnmarshallingException(ex);
		    }
		}
		if (attribute.getLocalName().equals("creationDateTime")){
		    try{
		    	
		    	// The value must be an ISO 8601 date-time. Joda throws IllegalArgumentException
		    	// otherwise, and that exception is wrapped here.
		    	elgaDoc.setCreationDateTime(new DateTime(attribute.getValue()));
		    }catch(NullPointerException ex){
		    	throw new UnmarshallingException(ex);
		    }catch(IllegalArgumentException ex){
		    	throw new UnmarshallingException(ex);
		    }
		}
		
        // This runs after the typed setters for every attribute, so the map mirrors the input
        // exactly.
        XMLHelper.unmarshallToAttributeMap(elgaDoc.getUnknownAttributes(), attribute);	
		
	}
	
/**
 * Empty, so no child element of a SignedDocument is kept.
 */
protected void processChildElement(XMLObject parentSAMLObject, XMLObject childSAMLObject) throws UnmarshallingException {

}

	
	
}
