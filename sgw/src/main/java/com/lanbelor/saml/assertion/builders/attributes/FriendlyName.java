/*
 * Immutable holder of one string, used by FixedAttribute as the friendly name.
 */
package com.lanbelor.saml.assertion.builders.attributes;

public class FriendlyName
{
	private final String value;

	public FriendlyName(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
