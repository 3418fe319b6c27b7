/*
 * Adds number and label views to a Code.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.valueset.model.interfaces.IntCode;

/**
 * Code whose code is a number.
 */
public class IntCodeImpl extends CodeImpl implements IntCode
{
	private static final long serialVersionUID = 1L;

	public int intValue()
	{
		// Surrounding blanks are trimmed, so " 12 " gives 12; any other non-numeric code throws
		// NumberFormatException.
		return Integer.parseInt(code().trim());
	}

	public String stringValue()
	{
		return value() != null ? value() : display();
	}

	public String toStringAndIntValue()
	{
		return stringValue() + "(" + intValue() + ")";
	}
}
