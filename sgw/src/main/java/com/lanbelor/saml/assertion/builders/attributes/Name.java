/*
 * Immutable holder of one string, used by FixedAttribute as the attribute name.
 */
package com.lanbelor.saml.assertion.builders.attributes;

public class Name
{
	private final String value;

	public Name(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
