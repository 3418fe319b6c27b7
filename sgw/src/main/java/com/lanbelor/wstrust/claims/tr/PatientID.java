package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSString;

/**
 * String-valued element in the ts namespace. Its value is the element's text content.
 */
public interface PatientID extends XSString, WSTrustObject, SAMLObject {


    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "PatientID";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", "PatientID",
            "ts");

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "PatientIDType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME,
    			"ts");

    
    public void setValue(String value);
    
    public String getValue();
}
