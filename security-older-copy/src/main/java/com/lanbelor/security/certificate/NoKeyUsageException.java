package com.lanbelor.security.certificate;

/**
 * The certificate has no KeyUsage extension.
 */
public class NoKeyUsageException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoKeyUsageException(String message) {
		super(message);
	}
}
