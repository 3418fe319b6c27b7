/*
 * Defines the IsOptOut element as an XML boolean in the "urn:tiani-spirit:ts" namespace with
 * prefix "ts". It joins the WS-Trust and SAML object contracts, so the builder, marshaller and
 * unmarshaller for this element can be registered under DEFAULT_ELEMENT_NAME and TYPE_NAME. The
 * value is carried as an XSBooleanValue.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSBoolean;
import org.opensaml.xml.schema.XSBooleanValue;

public interface IsOptOut extends XSBoolean, WSTrustObject, SAMLObject
{
    public static final String DEFAULT_ELEMENT_LOCAL_NAME = "IsOptOut";
    public static final QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", "IsOptOut", "ts");
    public static final String TYPE_LOCAL_NAME = "IsOptOutType";
    /**
     * Lookups by this type QName match TYPE_LOCAL_NAME, not the element name.
     */
    public static final QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");

    void setValue(XSBooleanValue value);

    XSBooleanValue getValue();
}
