/*
 * Checked exception raised by SoapMessageURIResolver.checkPartSigned when a signed reference
 * points to a different XPath than expected.
 */
package com.lanbelor.security.soap.wsse11;

public class SignatureInvalidException extends Exception {

	private static final long serialVersionUID = 2429109815045378968L;

	public SignatureInvalidException() {
		super();
	}

	public SignatureInvalidException(String message) {
		super(message);
	}

	public SignatureInvalidException(Throwable cause) {
		super(cause);
	}

	public SignatureInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

}
