/*
 * SAMLValidationException subtype signalling that no trusted certificate matched the key reference
 * of a signature.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class UnableToFindACertificateInTheTruststoreException  extends SAMLValidationException
{
	private static final long serialVersionUID = 7923192388568150858L;

	public UnableToFindACertificateInTheTruststoreException(String string)
	{
		super(string);
	}

}
