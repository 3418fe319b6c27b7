package com.lanbelor.saml.assertion.builders.attributes;

/**
 * A SAML attribute of an AttributeStatement.
 */
public abstract class Attribute
{
	public abstract String getName();

	public abstract String getFriendlyName();

	public abstract String getNameFormat();

	public abstract String getValue();
}
