/*
 * Checked exception that SoapMessageURIResolver throws when a signed reference's XPath differs
 * from the expected one; its constructors pass message and cause straight to Exception.
 */
package com.lanbelor.security.soap.wsse11;

public class RewriteAttackDetectedException extends Exception {

	private static final long serialVersionUID = -532394524854674702L;

	public RewriteAttackDetectedException() {
		super();
	}

	public RewriteAttackDetectedException(String arg0) {
		super(arg0);
	}

	public RewriteAttackDetectedException(Throwable arg0) {
		super(arg0);
	}

	public RewriteAttackDetectedException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
