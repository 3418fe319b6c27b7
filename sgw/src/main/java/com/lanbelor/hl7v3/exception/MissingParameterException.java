package com.lanbelor.hl7v3.exception;

/**
 * A parameter a message needs was not given.
 */
public class MissingParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingParameterException(String message) {
		super(message);
	}
}
