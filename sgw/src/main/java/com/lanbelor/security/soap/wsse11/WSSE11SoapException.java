/*
 * Checked exception whose four constructors mirror Exception's, so callers can attach a message, a
 * cause, both or neither.
 */
package com.lanbelor.security.soap.wsse11;

public class WSSE11SoapException extends Exception {

	private static final long serialVersionUID = -7028133350426524075L;

	public WSSE11SoapException () {
		super();
	}

	public WSSE11SoapException(String message) {
		super(message);
	}

	public WSSE11SoapException(Throwable cause) {
		super(cause);
	}

	public WSSE11SoapException(String message, Throwable cause) {
		super(message, cause);
	}
}
