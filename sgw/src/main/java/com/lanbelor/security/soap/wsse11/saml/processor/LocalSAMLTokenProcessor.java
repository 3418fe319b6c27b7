/*
 * Handles SAML 2.0 assertions inside the WSS4J security engine. handleToken parses the token
 * element into an OpenSAML Assertion, then runs the local core validation. That validation uses
 * the trust store, time drift and audience list from the shared security configuration. The
 * assertion is then wrapped for WSS4J and its subject key info is parsed. The engine result,
 * marked signed or unsigned, is registered in the WSDocInfo together with the token element and
 * returned, and any failure on the way is rethrown as an INVALID_SECURITY_TOKEN
 * WSSecurityException.
 */
package com.lanbelor.security.soap.wsse11.saml.processor;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.saml.SamlAssertionWrapper;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSDocInfo;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.processor.Processor;
import org.apache.wss4j.dom.saml.WSSSAMLKeyInfoProcessor;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

public class LocalSAMLTokenProcessor implements Processor
{

	/**
	 * Logging
	 */
	
	private final Logger logger = LogManager.getLogger(LocalSAMLTokenProcessor.class);

	public LocalSAMLTokenProcessor()
	{
		logger.debug("Entering the LocalSAMLTokenProcessor");
	}
	
	@Override
	public List<WSSecurityEngineResult> handleToken(Element elem, RequestData request, WSDocInfo wsDocInfo)
			throws WSSecurityException 
	{
		try
		{
			logger.debug("Processing: a SAML assertion, CORE validation");
			
			// The cast assumes the element holds a SAML 2.0 Assertion; any other type raises
			// ClassCastException, which the catch below turns into an invalid-token error.
			Assertion saml2Assertion = (Assertion) SAML2Utilities.fromElement(elem);
			
			logger.debug("Obtaining the configuration interface");
			
			GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
			
			// Constructing the validator already runs the core schema and spec checks of
			// DefaultSpecValidator, so a malformed assertion fails here before any signature work.
			SAMLValidator validator = new AssertionValidator(saml2Assertion);
			
			// Define the time drift: IN SECONDS
			
			validator.validate(conf.getTrustStore().trustedCertificates(), 
							   conf.getSamlValidationTimeDrift(), 
							   conf.getAudienceRestrictionList());
			
			logger.debug("SAML CORE validation succeded");
			
			SamlAssertionWrapper assertion = new SamlAssertionWrapper(saml2Assertion);
			
			// Subject parsing resolves the subject's key info through the request's signature
			// crypto and callback handler, and it is reached only after local validation has
			// passed.
			assertion.parseSubject(new WSSSAMLKeyInfoProcessor(request, wsDocInfo), 
								   request.getSigVerCrypto(),
								   request.getCallbackHandler());
			
			WSSecurityEngineResult result = null;
			
			// Signed assertions get the assertion ID and a validated-token flag in the result;
			// unsigned ones get neither.
			if (assertion.isSigned()) 
			{
				result = new WSSecurityEngineResult(WSConstants.ST_SIGNED, assertion);
				result.put(WSSecurityEngineResult.TAG_ID, assertion.getId());
				logger.debug("Added a result with id" + assertion.getId());				
				result.put(WSSecurityEngineResult.TAG_VALIDATED_TOKEN, Boolean.TRUE);
			} 
			else
			{
				result = new WSSecurityEngineResult(WSConstants.ST_UNSIGNED, assertion);
			}
			
			// Add the SAML token to the doc info
			wsDocInfo.addTokenElement(elem);
			// Add the result to the doc info
			wsDocInfo.addResult(result);
			
			// The result stored in wsDocInfo above is the same object returned here, as a
			// one-element immutable list.
			return Collections.singletonList(result);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Every failure ends here with its original cause attached, including the unchecked
			// RuntimeException from the OCSP revocation check.
			throw new WSSecurityException(WSSecurityException.ErrorCode.INVALID_SECURITY_TOKEN, e);
		}
	}

}
