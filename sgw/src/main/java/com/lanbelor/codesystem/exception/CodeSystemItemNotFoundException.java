package com.lanbelor.codesystem.exception;

/**
 * A code object that must exist is not found.
 */
public class CodeSystemItemNotFoundException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemItemNotFoundException(String message) {
		super(message);
	}
}
