/*
 * Checks the XML signature on a SAML object. validate requires a Signature with KeyInfo and asks
 * ValidationCredentialsExtractor to resolve signing credentials from that KeyInfo. It then checks
 * the signing certificate's revocation status through the shared OCSP client. Finally it checks
 * the signature against the SAML signature profile and verifies it cryptographically. The trusted
 * certificates are copied into an array at construction; that array is given to the extractor and
 * is also searched for the certificate's issuer for the OCSP query. The validated credentials are
 * returned on success.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.security.certificate.ocsp.OCSPClient;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.security.impl.SAMLSignatureProfileValidator;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.SignableXMLObject;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureException;
import org.opensaml.xmlsec.signature.support.SignatureValidator;

/**
 * This class aims at performing command checks between the Signature and the KeyInfo object
 */
public class BasicSignatureValidation implements BaseSAMLObjectValidator 
{
	private Signature signature;
	private X509Certificate[] certificates;
	private ValidationCredentialsExtractor validationCredentialsExtractor = null;
	
	/**
	 * The object containing the signature
	 * @param obj
	 * @param trusted_certificates
	 */
	public BasicSignatureValidation(SignableXMLObject obj, List<X509Certificate> trusted_certificates) 
	{
		this.signature = obj.getSignature();
		// A null list fails here with NullPointerException; toArray fills this presized array in
		// place.
		this.certificates = new X509Certificate[trusted_certificates.size()];
		certificates = trusted_certificates.toArray(certificates);
		//Initialize the validation credentials extractor with the right document and trusted certificates
		validationCredentialsExtractor = new ValidationCredentialsExtractor(obj, certificates);
	}
	
	
	/**
	 * The object containing the signature
	 * @param assertion
	 * @param trusted_certificates
	 */
	public BasicSignatureValidation(Assertion assertion, List<X509Certificate> trusted_certificates) 
	{
		// Same steps as the SignableXMLObject constructor; an Assertion argument selects this more
		// specific overload.
		this.signature = assertion.getSignature();
		this.certificates = new X509Certificate[trusted_certificates.size()];
		certificates = trusted_certificates.toArray(certificates);
		
		//Initialize the validation credentials extractor with the right document and trusted certificates
		validationCredentialsExtractor = new ValidationCredentialsExtractor(assertion, certificates);
	}


	public ValidatingCredentials validate() throws SAMLValidationException, InvalidSecurityTokenException
	{
		// A missing signature is rejected outright, so an unsigned object never passes this
		// validator.
		if(signature==null)
			throw new NoSignatureInSAMLAssertionException("No signature is present in the assertion");
	
		KeyInfo keyInfo = signature.getKeyInfo();
		if(keyInfo!=null)
		{
			try
			{
				
				// The extractor was built with the same trusted certificate array that is searched
				// for the OCSP issuer.
				ValidatingCredentials vc = (validationCredentialsExtractor.processKeyInfo(keyInfo));
				
				// A null result means the KeyInfo yielded no usable credentials.
				if(vc==null) throw new NoValidationCredentialsFoundInKeyInfo("processKeyInfo result is null");
				
				// Check the revocation status of the signing certificate
				validateOCSP(vc.getCertificate());
				
				// Validate the signature with certificate come from trusted certificates
				validateSignatureAgainstProfiles(signature, vc);
								
				return vc;
							
			}
			catch(IOException e)
			{	
				throw new SAMLValidationException("Unable to parse the KeyInfo.", e);
			}
		}
		else
		{
			throw new NoKeyInfoInSignatureOfSAMLAssertionException("No keyinfo was present");
		}
		
	}
	
	private void validateOCSP(X509Certificate certificate) 
	{
		OCSPClient client = OCSPClient.getInstance();
		
		// The OCSP client is a shared singleton that holds the certificate and issuer as state, so
		// the set-then-check sequence is locked to keep concurrent validations from mixing
		// certificates.
		synchronized (client)
		{
			client.setCertificateToCheck(certificate);
		
			try
			{
				client.setIssuer(client.getIssuer(certificates, certificate));
				if(!client.checkValidity())
				{
					throw new RuntimeException("Certificate has been revoked for the SAML assertion");
				}
			}
			catch(Exception e)
			{
				// A revoked certificate and any lookup error both surface as an unchecked
				// RuntimeException, which LocalSAMLTokenProcessor converts into an invalid-token
				// error.
				throw new RuntimeException(e);
			}
		}
		
	}


	@SuppressWarnings("deprecation")
	private void validateSignatureAgainstProfiles(Signature signature, ValidatingCredentials vc) 
	throws InvalidSecurityTokenException 
	{
		// The profile check runs before any cryptographic work, so a signature with the wrong
		// structure is rejected without verifying it.
		SAMLSignatureProfileValidator validator = new SAMLSignatureProfileValidator();
		try 
		{
			validator.validate(signature);
		} 
		catch (SignatureException ex) 
		{
			throw new InvalidSecurityTokenException(ex);
		}	
		
		// The credential is built from the certificate the extractor chose, so verification uses
		// exactly that certificate's public key.
		BasicX509Credential credential = new BasicX509Credential(vc.getCertificate());
		credential.setEntityCertificate(vc.getCertificate());
	
		try 
		{	
			SignatureValidator.validate(signature, credential);
		}
		catch (SignatureException ex) 
		{	
			throw new InvalidSecurityTokenException(ex);
		}	
	}
}
