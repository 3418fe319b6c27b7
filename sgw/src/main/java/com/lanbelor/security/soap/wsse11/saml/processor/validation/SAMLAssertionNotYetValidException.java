/*
 * Thrown when the current time is before NotBefore minus the tolerance; for example, 30 seconds
 * early with a 10-second tolerance still fails; it is a SAMLConditionsException subtype.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class SAMLAssertionNotYetValidException extends SAMLConditionsException 
{
	private static final long serialVersionUID = -2808815133657704265L;

	public SAMLAssertionNotYetValidException()
	{
		super();
	}

	public SAMLAssertionNotYetValidException(String message) 
	{
		super(message);
	}

	public SAMLAssertionNotYetValidException(Throwable cause) 
	{
		super(cause);
	}

	public SAMLAssertionNotYetValidException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	
}
