/*
 * Validates a SAML 2.0 assertion in three fixed steps: first the signature against the trusted
 * certificates, then subject confirmation, then conditions such as the time window, one-time use
 * and audience. Construction runs the parent's core schema and spec checks and refuses any object
 * that is not an Assertion. The shorter validate overloads fill in defaults and all end in the
 * four-argument form: no audience list, zero tolerance, and allAudienceRestrictions set to true.
 * The name ID authority, key and callback are optional and only reach the subject check if set
 * before validate is called.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.saml2.core.Assertion;

public class AssertionValidator extends DefaultSpecValidator
{

	/*
	 * NameID Processing Parameters
	 */
	
	private Assertion assertion;
		
	private URI nameIdAuthority;
	
	private PrivateKey key;
		
	private SubjectConfirmationCallback callback;
	
	public URI getNameIdAuthority() 
	{
		return nameIdAuthority;
	}

	public void setNameIdAuthority(URI nameIdAuthority)
	{
		this.nameIdAuthority = nameIdAuthority;
	}

	public PrivateKey getKey() 
	{
		return key;
	}

	public void setKey(PrivateKey key) 
	{
		this.key = key;
	}

	public SubjectConfirmationCallback getCallback() 
	{
		return callback;
	}

	public void setCallback(SubjectConfirmationCallback callback) 
	{
		this.callback = callback;
	}
		
	@Override
	public void validate(List<X509Certificate> trusted_certificates, int tolerance,	List<URI> audiences,
						 boolean allAudienceRestrictions) throws SAMLValidationException 
	{
		// The signature step runs first; its returned credentials are discarded, and its
		// exceptions propagate unchanged.
		BasicSignatureValidation signatureValidation = new  BasicSignatureValidation(assertion, 
																			 	   	 trusted_certificates);
		
		signatureValidation.validate();
		
		SubjectValidator subjectValidator = new SubjectValidator(assertion);
		
		// Any of these settings left unset is passed on as null.
		subjectValidator.setConfirmationCredentials(trusted_certificates, 
													key, 
													nameIdAuthority, 
													callback);
		
		try 
		{
			subjectValidator.validate();
		} 
		catch (GeneralSAMLException e) 
		{
			throw new SAMLValidationException(e);
		}
		
		ConditionsValidator conditionsValidator = new ConditionsValidator(assertion);
		
		try
		{
			conditionsValidator.validate(tolerance, 
										 audiences, 
										 allAudienceRestrictions,
										 trusted_certificates);
		}
		catch (SAMLConditionsException ex)
		{
			throw ex;
		}
		
		return;
	}
	
	
	public AssertionValidator(SAMLObject samlObject) throws SAMLValidationException 
	{
		super(samlObject);
		if(samlObject instanceof Assertion)
		{
			assertion = (Assertion) samlObject;
		}
		else
		{	
			// Reached only for a SAMLObject that passed the parent's core checks but is not an
			// Assertion.
			throw new IllegalArgumentException("Invalid object passed to AssertionValidator. Value is " + 
					samlObject.getClass().getName());
		}
		
	}

	@Override
	public void validate(List<X509Certificate> trusted_certificates, int tolerance, List<URI> audiences)
			throws SAMLValidationException 
	{
		
		this.validate(trusted_certificates, tolerance, audiences, true);
		
		return;
	}

	@Override
	public void validate(List<X509Certificate> trusted_certificates, int tolerance) throws SAMLValidationException 
	{
		this.validate(trusted_certificates, tolerance, null);
		
		return;
	}

	@Override
	public void validate(List<X509Certificate> trusted_certificates)	throws SAMLValidationException 
	{
		this.validate(trusted_certificates, 0);
		
		return;
	}

}
