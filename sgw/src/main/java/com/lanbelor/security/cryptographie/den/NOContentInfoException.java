/*
 * Checked exception that mirrors Exception's four constructors: no argument, a message, a cause,
 * or both.
 */
package com.lanbelor.security.cryptographie.den;

public class NOContentInfoException extends Exception {

	private static final long serialVersionUID = 6828003943161286883L;

	public NOContentInfoException() {
	}

	public NOContentInfoException(String message) {
		super(message);
	}

	public NOContentInfoException(Throwable cause) {
		super(cause);
	}

	public NOContentInfoException(String message, Throwable cause) {
		super(message, cause);
	}

}
