package com.lanbelor.codesystem.exception;

/**
 * An element name has no class in the COBClassModel.
 */
public class COBModelClassNotFound extends Exception {

	private static final long serialVersionUID = 1L;

	public COBModelClassNotFound(String message) {
		super(message);
	}
}
