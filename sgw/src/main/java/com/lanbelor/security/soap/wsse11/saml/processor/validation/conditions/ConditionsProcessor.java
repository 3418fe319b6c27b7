/*
 * Picks a validator for a SAML Condition by its runtime type and returns its verdict. Audience
 * restrictions get the caller's all-or-any flag. Delegation and proxy restrictions go through the
 * two-argument form. OneTimeUse is reported VALID here. Any other condition type yields
 * INDETERMINATE.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation.conditions;

import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLConditionsException;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.saml.ext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.OneTimeUse;
import org.opensaml.saml.saml2.core.ProxyRestriction;

/**
 * The selector for validators
 */
public class ConditionsProcessor {
    private static final Logger logger = LogManager.getLogger(ConditionsProcessor.class.getName());
    /**
     * Overwritten on each dispatching validate call, so an instance shared between threads has its
     * field replaced concurrently.
     */
    private ConditionsProcessor processor;
    public enum CONDITIONS_EVAL {VALID,INVALID,INDETERMINATE};
    private final Condition con;
    
    public ConditionsProcessor(Condition con) {
        logger.debug("Class for conditions is" + con.getClass().getName());
        this.con = con;
    }
 
    public CONDITIONS_EVAL validate(List<URI> audienceRestrictions, List<X509Certificate> trusted_certificates) throws SAMLConditionsException {
        // Defaults to the strict mode, in which all configured audiences must appear in the
        // assertion.
        return validate(audienceRestrictions,true, trusted_certificates);
    }
    
    public CONDITIONS_EVAL validate(List<URI> audienceRestrictions, boolean allAudienceRestrictions, List<X509Certificate> trusted_certificates) throws SAMLConditionsException {
        if ( con instanceof AudienceRestriction) {
            // The subclass overrides validate, so this call runs the audience check rather than
            // dispatching again.
            processor = new AudienceRestrictionProcessor(con);
            return processor.validate(audienceRestrictions, allAudienceRestrictions, trusted_certificates);
        } else if ( con instanceof DelegationRestrictionType) {
            processor = new DelegateRestrictionProcessor(con);
            // The all-or-any flag is not passed on for delegation restrictions.
            return processor.validate(audienceRestrictions, trusted_certificates);
        } else if ( con instanceof OneTimeUse ) {
            // checked by ConditionsValidator.checkOneTimeUse against the replay cache
            return CONDITIONS_EVAL.VALID;
        } else if ( con instanceof ProxyRestriction ) {
            processor = new ProxyRestrictionConditionProcessor(con);
            return processor.validate(audienceRestrictions, trusted_certificates);
        }        
        // Unrecognised condition types are neither accepted nor rejected; callers decide what
        // INDETERMINATE means.
        return CONDITIONS_EVAL.INDETERMINATE;
    }
}
