/*
 * Checked exception raised by BasicSignatureValidation when an assertion's signature has no
 * KeyInfo to locate signing credentials from; callers catching SAMLValidationException receive it
 * too.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class NoKeyInfoInSignatureOfSAMLAssertionException extends SAMLValidationException 
{

	private static final long serialVersionUID = -3328302762639966416L;

	public NoKeyInfoInSignatureOfSAMLAssertionException() 
	{
		super();
	}

	public NoKeyInfoInSignatureOfSAMLAssertionException(String message) 
	{
		super(message);
	}

	public NoKeyInfoInSignatureOfSAMLAssertionException(Throwable cause)
	{
		super(cause);
	}

	public NoKeyInfoInSignatureOfSAMLAssertionException(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
