package com.lanbelor.codesystem.exception;

/**
 * Checked error of the code system: loading, reading and resolving code objects.
 */
public class CodeSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodeSystemException(String message) {
		super(message);
	}

	public CodeSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodeSystemException(Throwable cause) {
		super(cause);
	}
}
