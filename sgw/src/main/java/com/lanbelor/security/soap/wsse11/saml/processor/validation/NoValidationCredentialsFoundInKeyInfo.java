/*
 * Checked exception raised by BasicSignatureValidation when processing the signature's KeyInfo
 * returns no validating credentials; it carries message and cause like its parent.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class NoValidationCredentialsFoundInKeyInfo extends SAMLValidationException 
{
	private static final long serialVersionUID = -3328302762639966416L;

	public NoValidationCredentialsFoundInKeyInfo() {
		super();
	}

	public NoValidationCredentialsFoundInKeyInfo(String message) 
	{
		super(message);
	}

	public NoValidationCredentialsFoundInKeyInfo(Throwable cause) 
	{
		super(cause);
	}

	public NoValidationCredentialsFoundInKeyInfo(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
