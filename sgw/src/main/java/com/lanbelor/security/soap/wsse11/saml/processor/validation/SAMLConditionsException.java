/*
 * Checked base type for failures in an assertion's Conditions element; the expiry, not-yet-valid
 * and replay exceptions extend it, and it extends SAMLValidationException.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class SAMLConditionsException extends SAMLValidationException 
{

	public SAMLConditionsException() 
	{
		super();
	}

	public SAMLConditionsException(String message) 
	{
		super(message);
	}

	public SAMLConditionsException(Throwable cause) 
	{
		super(cause);
	}

	public SAMLConditionsException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
