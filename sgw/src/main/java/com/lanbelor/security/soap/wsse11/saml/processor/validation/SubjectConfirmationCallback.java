package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml.saml2.core.SubjectConfirmation;

public class SubjectConfirmationCallback extends SAMLCallbacks
{
	
	/**
	 * Hook for validating the subject confirmations; subclasses override it.
	 * The default implementation throws an IllegalArgumentException.
	 * @param subjectConfirmations The subject confirmations present in the Subject.
	 * @param certificates The list of trusted certificates.
	 * @param privatekey The private key, so elements can be decrypted if needed.
	 */
	public void execute(
							List<SubjectConfirmation> subjectConfirmations,
							List<X509Certificate> certificates, 
							PrivateKey  privatekey)
	{
		// A SubjectValidator given this base class itself, not a subclass, fails with this
		// exception every time, even after all identifier checks pass.
		throw new IllegalArgumentException("To implement");
	}
}
