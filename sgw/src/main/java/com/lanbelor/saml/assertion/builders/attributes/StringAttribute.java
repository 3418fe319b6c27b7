/*
 * Immutable holder of one string, which FixedAttribute returns as the attribute value.
 */
package com.lanbelor.saml.assertion.builders.attributes;

public class StringAttribute
{
	private final String value;

	public StringAttribute(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
