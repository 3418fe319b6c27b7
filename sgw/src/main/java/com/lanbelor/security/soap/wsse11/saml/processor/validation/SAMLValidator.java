package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Each overload adds one input to the previous one: a grant of minutes for the time checks, then
 * the expected audiences, then a switch for subject confirmation checks. The shown code does not
 * fix what the shorter forms use for the missing inputs, so check the implementation before
 * choosing one.
 */
public interface SAMLValidator {
	/**
	 * Validates the SAML assertion.
	 * @param messageConditions The certificates used for the validation.
	 * @throws SAMLValidationException In case of a problem 
	 */
	public void validate(List<X509Certificate> messageConditions) throws SAMLValidationException ;
	
	/**
	 * Validates the SAML assertion.
	 * @param messageConditions The certificates used for the validation.
	 * @param minuteOfGrantedTime Minutes of granted time for the temporal validity checks.
	 * @throws SAMLValidationException In case of a problem 
	 */
	public void validate(List<X509Certificate> messageConditions,int minuteOfGrantedTime) throws SAMLValidationException ;
	
	/**
	 * Validates the SAML assertion.
	 * @param messageConditions The certificates used for the validation.
	 * @param minuteOfGrantedTime Minutes of granted time for the temporal validity checks.
	 * @param audiences The audiences the assertion is expected to target.
	 * @throws SAMLValidationException In case of a problem 
	 */
	public void validate(List<X509Certificate> messageConditions,int minuteOfGrantedTime,List<URI> audiences) throws SAMLValidationException ;
	
	/**
	 * Validates the SAML assertion.
	 * @param messageConditions The certificates used for the validation.
	 * @param minuteOfGrantedTime Minutes of granted time for the temporal validity checks.
	 * @param audiences The audiences the assertion is expected to target.
	 * @param verifySunbjectConfirmations Whether the subject confirmations should be verified.
	 * @throws SAMLValidationException In case of a problem 
	 */
	public void validate(List<X509Certificate> messageConditions,int minuteOfGrantedTime,List<URI> audiences, boolean verifySunbjectConfirmations) throws SAMLValidationException ;

}
