package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The security token (its signature or signing credentials) is not valid.
 */
public class InvalidSecurityTokenException extends SAMLValidationException
{
	private static final long serialVersionUID = 1L;

	public InvalidSecurityTokenException(Throwable cause)
	{
		super(cause);
	}
}
