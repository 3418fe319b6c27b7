/*
 * Declares the ConsentQuery element and type in the ts namespace. It has typed accessors for four
 * kinds of child element: a StateID, a PatientID, a ReturnConsentData and a ReturnSignedDoc. It
 * also extends the attribute- and element-extensible interfaces, so an object exposes an open
 * attribute map and a generic child list alongside the typed accessors. ConsentQueryImpl stores
 * each typed child in that generic list as well.
 */
package com.lanbelor.wstrust.claims.tr;

import com.lanbelor.wstrust.claims.elgatoken.StateID;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface ConsentQuery extends AttributeExtensibleXMLObject,
		ElementExtensibleXMLObject, WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ConsentQuery";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", "ConsentQuery",
			"ts");

	/** Local name of the XSI type. */
	public final static String TYPE_LOCAL_NAME = "ConsentQueryType";

	/** QName of the XSI type. */
	public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME,
				"ts");
	
	public void setStatusID(StateID statusID);
	
	public void setPatientID(PatientID patientID);
	
	public void setReturnConsentData(ReturnConsentData returnConsentData);
	
	public void setReturnSignedDoc(ReturnSignedDoc returnSignedDoc);
	
	public StateID getStatusID();
	
	public PatientID getPatientID();
	
	public ReturnConsentData getReturnConsentData();
	
	public ReturnSignedDoc getReturnSignedDoc();
}
