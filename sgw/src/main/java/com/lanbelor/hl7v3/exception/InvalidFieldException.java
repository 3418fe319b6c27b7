package com.lanbelor.hl7v3.exception;

/**
 * A message field could not be created or set.
 */
public class InvalidFieldException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFieldException(Exception e) {
		super(e);
	}
}
