package com.lanbelor.hl7v3.clients;

/**
 * A V3 client is not set up for the request it was asked to send.
 */
public class HL7ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public HL7ClientException(String message) {
		super(message);
	}
}
