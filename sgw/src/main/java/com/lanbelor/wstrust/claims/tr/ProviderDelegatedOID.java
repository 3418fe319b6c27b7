package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSString;

/**
 * String-valued ProviderDelegatedOID element in the ts namespace. Its text is held as a plain
 * XSString value with no format check, and it uses the stock XSString marshalling.
 */
public interface ProviderDelegatedOID extends XSString, WSTrustObject, SAMLObject{
	
	/** Element name, no namespace. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ProviderDelegatedOID"; 
	
	/** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local Name of XSString. */
    public final static String TYPE_LOCAL_NAME = "ProviderDelegatedOIDType";

    /** QName of XSString. */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
    
    /**
     * Sets the String value.
     * 
     * @param newValue 
     */
    public void setValue(String newValue);

    /**
     * Gets the String value.
     * 
     * @return string value
     */
    public String getValue();
}
