package com.lanbelor.valueset.model.interfaces;

/**
 * Code whose code is a number.
 */
public interface IntCode extends Code
{
	public int intValue();

	/**
	 * the value of the code, else its display
	 */
	public String stringValue();

	/**
	 * e.g. "ambulant(1)"
	 */
	public String toStringAndIntValue();
}
