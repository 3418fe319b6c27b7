/*
 * Adapts four one-string wrappers to the Attribute interface, unwrapping them on every call.
 * Friendly name and name format may be null and then read as null; name and value must be
 * non-null, or getName and getValue throw NullPointerException.
 */
package com.lanbelor.saml.assertion.builders.attributes;

/**
 * An attribute with one string value.
 */
public class FixedAttribute extends Attribute
{
	private final Name name;
	private final FriendlyName friendlyName;
	private final NameFormat nameFormat;
	private final StringAttribute value;

	public FixedAttribute(Name name, FriendlyName friendlyName, NameFormat nameFormat, StringAttribute value)
	{
		this.name = name;
		this.friendlyName = friendlyName;
		this.nameFormat = nameFormat;
		this.value = value;
	}

	@Override
	public String getName()
	{
		return name.getValue();
	}

	@Override
	public String getFriendlyName()
	{
		return friendlyName == null ? null : friendlyName.getValue();
	}

	@Override
	public String getNameFormat()
	{
		return nameFormat == null ? null : nameFormat.getValue();
	}

	@Override
	public String getValue()
	{
		return value.getValue();
	}
}
