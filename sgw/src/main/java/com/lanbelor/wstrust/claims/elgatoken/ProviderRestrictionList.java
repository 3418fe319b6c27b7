/*
 * Describes the ProviderRestrictionList element in the "urn:tiani-spirit:ts" namespace. It has no
 * typed children: its ProviderRestriction entries are held as generic unknown XML children, and
 * extra attributes go into an attribute map.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface ProviderRestrictionList extends AttributeExtensibleXMLObject, ElementExtensibleXMLObject, WSTrustObject, SAMLObject 
{
	public static final String DEFAULT_ELEMENT_LOCAL_NAME = "ProviderRestrictionList";
	public static final QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", "ProviderRestrictionList", "ts");
	public static final String TYPE_LOCAL_NAME = "ProviderRestrictionListType";
	/**
	 * The type QName uses TYPE_LOCAL_NAME, not the element name.
	 */
	public static final QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");

}
