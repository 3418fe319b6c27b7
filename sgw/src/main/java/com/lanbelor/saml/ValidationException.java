package com.lanbelor.saml;

/**
 * A SAML object breaks the SAML 2.0 core schema or specification.
 */
public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ValidationException(String message)
	{
		super(message);
	}
}
