/*
 * Checked exception raised by BasicSignatureValidation when the object carries no Signature at
 * all; as a SAMLValidationException subtype it passes through AssertionValidator.validate
 * unchanged.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class NoSignatureInSAMLAssertionException extends SAMLValidationException 
{

	private static final long serialVersionUID = -3328302762639966416L;

	public NoSignatureInSAMLAssertionException() 
	{
		super();
	}

	public NoSignatureInSAMLAssertionException(String message) 
	{
		super(message);
	}

	public NoSignatureInSAMLAssertionException(Throwable cause) {
		super(cause);
	}

	public NoSignatureInSAMLAssertionException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
