package com.lanbelor.generalpurpose.utils.id;

/** an id could not be created */
public class IDGeneratorException extends Exception {

	private static final long serialVersionUID = 1L;

	public IDGeneratorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
