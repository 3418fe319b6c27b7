package com.lanbelor.codesystem.exception;

/**
 * A key or attribute that must be unique is given twice.
 */
public class CodeSystemUniqueAttributeConstraintViolation extends CodeSystemException {

	private static final long serialVersionUID = 1L;

	public CodeSystemUniqueAttributeConstraintViolation(String message) {
		super(message);
	}
}
