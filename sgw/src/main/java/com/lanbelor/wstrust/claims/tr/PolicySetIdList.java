package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

/**
 * A PolicySetIdList element.
 */
public interface PolicySetIdList 
    extends AttributeExtensibleXMLObject,
            ElementExtensibleXMLObject, WSTrustObject, SAMLObject 

{
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "PolicySetIdList";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "PolicySetIdListType";

    /** QName of the XSI type */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
}
