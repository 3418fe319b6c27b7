/*
 * Declares the PolicyId element and type in the ts namespace. It carries an id string and a
 * returnHistory boolean, and the two name constants give the attribute names "id" and
 * "returnHistory". Unlike the other elements here, it extends only SAMLObject and the
 * attribute-extensible interface, not WSTrustObject.
 */
package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

public interface PolicyId extends SAMLObject, AttributeExtensibleXMLObject {
	/** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "PolicyId";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts",
    			DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "PolicyIdType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts",
    		"PolicyIdType", "ts");

    public final static String ID_ATTRIB_NAME = "id";
    public final static String RETURNHISTORY_ATTRIB_NAME = "returnHistory";
    
    public void setId(String id);
    public String getId();
    /**
     * A primitive boolean, so there is no unset state; isReturnHistory returns either true or
     * false.
     */
    public void setReturnHistory(boolean returnHistory);
    public boolean isReturnHistory();
}
