package com.lanbelor.codesystem.model;

/**
 * Code item for a number with a name; its key is the number as text.
 */
public class IntStringKey extends CI {

	private static final long serialVersionUID = 1L;

	private final int intValue;
	private final String stringValue;

	public IntStringKey(int intValue, String stringValue) {
		this.intValue = intValue;
		this.stringValue = stringValue;
		setAttribute(COBAttribute.elemName.name(), "IntStringKey");
		setAttribute(COBAttribute.key.name(), String.valueOf(intValue));
		setAttribute(COBAttribute.display.name(), stringValue);
	}

	public int intValue() {
		return intValue;
	}

	public String stringValue() {
		return stringValue;
	}
}
