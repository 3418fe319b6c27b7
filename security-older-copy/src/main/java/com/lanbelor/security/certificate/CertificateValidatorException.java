package com.lanbelor.security.certificate;

/**
 * A certificate fails a check of CertificateValidator2.
 */
public class CertificateValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificateValidatorException(String message) {
		super(message);
	}

	public CertificateValidatorException(Throwable cause) {
		super(cause);
	}
}
