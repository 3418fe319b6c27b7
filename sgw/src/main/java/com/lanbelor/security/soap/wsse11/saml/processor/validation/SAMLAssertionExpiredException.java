/*
 * Thrown by the conditions time check when the current time is at or after NotOnOrAfter plus the
 * tolerance; it is a SAMLConditionsException subtype.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class SAMLAssertionExpiredException extends SAMLConditionsException 
{
	private static final long serialVersionUID = -386742440575727946L;

	public SAMLAssertionExpiredException() 
	{
		super();
	}

	public SAMLAssertionExpiredException(String message) 
	{
		super(message);
	}

	public SAMLAssertionExpiredException(Throwable cause) 
	{
		super(cause);
	}

	public SAMLAssertionExpiredException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	
}
