/*
 * Immutable holder of one string, used by FixedAttribute as the name format.
 */
package com.lanbelor.saml.assertion.builders.attributes;

public class NameFormat
{
	private final String value;

	public NameFormat(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
