package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSString;

/**
 * Claim element ts:TRID in namespace urn:tiani-spirit:ts. Its only content is the text value,
 * which is handled through XSString.
 */
public interface TRID extends XSString, WSTrustObject, SAMLObject
{
	/** Element name, no namespace. */
     String DEFAULT_ELEMENT_LOCAL_NAME = "TRID";
    
    /** Default element name. */
    QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local name of the XSI type. */
    String TYPE_LOCAL_NAME = "TRIDType";

    /** QName of the XSI type. */
    QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
    
    /**
     * Sets the text value of this element
     * @param s
     */
    public void setValue(String s);

    /**
     * Gets the text value of this element
     * @return
     */
    public String getValue();
}
