package com.lanbelor.codesystem.exception;

/**
 * A code system of the requested name has no directory or no files.
 */
public class CodeSystemNotExistsException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemNotExistsException(String message) {
		super(message);
	}
}
