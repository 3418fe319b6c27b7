package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.define.COBReferenceTypes;

import java.io.Serializable;

/**
 * The reference a placeholder COB carries: its type and the referenced key (or collect path).
 */
public class COBReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private final COBReferenceTypes type;
	private final String value;

	public COBReference(COBReferenceTypes type, String value) {
		this.type = type;
		this.value = value;
	}

	public COBReferenceTypes getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return type + "=" + value;
	}
}
