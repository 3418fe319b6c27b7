package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSBoolean;
import org.opensaml.xml.schema.XSBooleanValue;

/**
 * Boolean-valued ReturnSignedDoc element in the ts namespace. Its unmarshaller reads text with
 * Boolean.valueOf, so only "true" in any letter case becomes true.
 */
public interface ReturnSignedDoc extends XSBoolean, WSTrustObject, SAMLObject{
	/** Element name, no namespace. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ReturnSignedDoc"; 
	
	/** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local Name of XSBoolean. */
    public final static String TYPE_LOCAL_NAME = "ReturnSignedDocType";

    /** QName of XSBoolean. */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
    
    /**
     * Sets the boolean value.
     * 
     * @param newValue XSBooleanValue
     */
    public void setValue(XSBooleanValue newValue);

    /**
     * Returns the boolean value.
     * 
     * @return boolean value
     */
    public XSBooleanValue getValue();
}
