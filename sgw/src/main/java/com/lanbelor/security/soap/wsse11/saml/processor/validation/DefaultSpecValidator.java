package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.ValidationException;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.common.SAMLObject;

/**
 * This class will validate a SAMLObject given its Core Specifications.
 * Core specifications have to be respected in order to generate a valid SAML Object.
 */

public abstract class DefaultSpecValidator implements SAMLValidator
{
	
	/**
	 * The class constructor check the type of the SAML Validator and calls the appropriate validator
	 * @param xmlObject The object to be validated.
	 * @throws SAMLValidationException 
	 */
	public DefaultSpecValidator(XMLObject xmlObject) throws SAMLValidationException
	{
		if(xmlObject==null)
			throw new NullPointerException("Null parameter has been passed to default spec validator");
		
		if(xmlObject instanceof SAMLObject)
		{
			SAMLObject samlObject = (SAMLObject) xmlObject;
			  
			try 
			{
				SAML2Utilities.validateCoreSchema(samlObject);
				SAML2Utilities.validateCoreSpec(samlObject);
			}
			catch (ValidationException e) 
			{
				throw new SAMLValidationException(e.getMessage(), e);
			}	
		}
		else
			throw new SAMLValidationException("This class validates only SAMLObjects. The class passed is: " + xmlObject.getClass().getName()); 		
	}
	
	@Override
	public abstract void validate(List<X509Certificate> trustedCertificates, int tolerance, List<URI> audiences) 
	throws SAMLValidationException;

	@Override
	public abstract void validate(List<X509Certificate> trustedCertificates, int tolerance) 
	throws SAMLValidationException;
	
	@Override
	public abstract void validate(List<X509Certificate> trustedCertificates) 
	throws SAMLValidationException;
	
}
