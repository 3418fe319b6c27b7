/*
 * Checked exception with the four usual constructors: no argument, a message, a cause, or both.
 */
package com.lanbelor.security.cryptographie.den;

public class DENException extends Exception 
{
	private static final long serialVersionUID = -2196970437544480335L;

	public DENException() {
	}

	public DENException(String message) {
		super(message);
	}

	public DENException(Throwable cause) {
		super(cause);
	}

	public DENException(String message, Throwable cause) {
		super(message, cause);
	}

}
