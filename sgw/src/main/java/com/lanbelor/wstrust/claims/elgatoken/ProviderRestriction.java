/*
 * Describes a ProviderRestriction element in the "urn:tiani-spirit:ts" namespace. Its two values,
 * a provider ID string and a day count, are named by the "providerID" and "days" attribute
 * constants. It extends AttributeExtensibleXMLObject, so attributes with no typed accessor can
 * also be kept in an attribute map.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

public interface ProviderRestriction extends SAMLObject, AttributeExtensibleXMLObject 
{

	public static final String DEFAULT_ELEMENT_LOCAL_NAME = "ProviderRestriction";
	public static final QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", "ProviderRestriction", "ts");
	public static final String TYPE_LOCAL_NAME = "ProviderRestrictionType";
	public static final QName TYPE_NAME = new QName("urn:tiani-spirit:ts", "ProviderRestrictionType", "ts");

	public static final String DAYS_ATTRIB_NAME = "days";
	public static final String PROVIDERID_ATTRIB_NAME = "providerID";
	
	/**
	 * The parameter is the provider ID value, even though it is named name.
	 */
	public void setProviderID(String name);

	public void setDays(Integer days);

	public String getProviderID();

	public Integer getDays();

}
