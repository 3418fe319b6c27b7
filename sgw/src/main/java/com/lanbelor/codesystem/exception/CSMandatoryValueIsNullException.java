package com.lanbelor.codesystem.exception;

/**
 * A mandatory value of a code object is missing.
 */
public class CSMandatoryValueIsNullException extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CSMandatoryValueIsNullException(String message) {
		super(message);
	}
}
