package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * The audience restriction of the assertion does not accept this party.
 */
public class AudienceRestrictionException extends SAMLConditionsException
{
	private static final long serialVersionUID = 1L;

	public AudienceRestrictionException(String message)
	{
		super(message);
	}
}
