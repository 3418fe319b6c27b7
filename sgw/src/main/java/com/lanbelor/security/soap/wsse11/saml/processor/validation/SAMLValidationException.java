package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class SAMLValidationException extends Exception
{

	private static final long serialVersionUID = -3328302762639966416L;

	/**
	 * Constructs a generic SAML Validation exception.
	 */
	public SAMLValidationException() 
	{
		super();
	}

	/**
	 * Constructs a validation exception with a message to the user.
	 * @param message
	 */
	public SAMLValidationException(String message)
	{
		super(message);
	}
	
	
	/**
	 * Constructs a Validation exception with a nested exception.
	 * @param cause
	 */

	public SAMLValidationException(Throwable cause) 
	{
		super(cause);
	}

	/**
	 * Constructs a validation exception with a detailed message about the class that generated a given exception.
	 * @param message
	 * @param cause
	 */
	
	public SAMLValidationException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
