/*
 * Declares the ConsentRetrieve element and type in the ts namespace. It has accessors for a
 * PatientID child and a SignedDocument child. Because it is attribute- and element-extensible, an
 * object also exposes an open attribute map and a generic child list.
 */
package com.lanbelor.wstrust.claims.tr;

import com.lanbelor.wstrust.claims.elgatoken.SignedDocument;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface ConsentRetrieve extends AttributeExtensibleXMLObject,
		ElementExtensibleXMLObject, WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ConsentRetrieve";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", "ConsentRetrieve",
			"ts");

	/** Local name of the XSI type. */
	public final static String TYPE_LOCAL_NAME = "ConsentRetrieveType";

	/** QName of the XSI type. */
	public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME,
				"ts");
	
	
	/**
	 * In ConsentRetrieveImpl, setting a value again replaces the previous child of the same kind.
	 */
	public void setPatientID(PatientID patientID);
	
	public void setSignedDocument(SignedDocument signedDocument);
	
	public PatientID getPatientID();
	
	public SignedDocument getSignedDocument();
}
