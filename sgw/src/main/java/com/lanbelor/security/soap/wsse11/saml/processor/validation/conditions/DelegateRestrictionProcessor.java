/*
 * Handles one SAML condition as a ConditionsProcessor. The constructor passes the condition to the
 * superclass and logs at debug and warn level. validate logs a warning and returns
 * CONDITIONS_EVAL.VALID for any audience list and certificate list, and throws no
 * SAMLConditionsException itself.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation.conditions;

import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLConditionsException;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.saml.saml2.core.Condition;

//TODO: to write
public class DelegateRestrictionProcessor extends ConditionsProcessor {
    private static final Logger logger = LogManager.getLogger(DelegateRestrictionProcessor.class.getName());
     
    public DelegateRestrictionProcessor(Condition con) {
        super(con);
        logger.debug("Entering the delegaterestriction conditions.");
        logger.warn("To implement");
    }
    
    @Override
    public CONDITIONS_EVAL validate(List<URI> audienceRestrictions, List<X509Certificate> trusted_certificates) throws SAMLConditionsException {
        logger.warn("To implement");
        return CONDITIONS_EVAL.VALID;
    }
}
