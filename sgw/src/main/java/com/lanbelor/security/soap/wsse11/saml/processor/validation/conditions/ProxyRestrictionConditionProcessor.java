/*
 * Validates a SAML ProxyRestriction by its proxy count alone, ignoring the audience and
 * certificate arguments. A missing count or any count of zero or more is VALID, and a negative
 * count is INVALID.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation.conditions;

import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLConditionsException;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.ProxyRestriction;

public class ProxyRestrictionConditionProcessor extends ConditionsProcessor {
    private static final Logger logger = LogManager.getLogger(DelegateRestrictionProcessor.class.getName());
    private Condition con;
    
    public ProxyRestrictionConditionProcessor(Condition con) {
        super(con);
        this.con = con;
        logger.debug("Entering the Proxy Restriction condition processor conditions.");
    }

    @Override
    public CONDITIONS_EVAL validate(List<URI> audienceRestrictions,List<X509Certificate> trusted_certificates) throws SAMLConditionsException {
        ProxyRestriction pr = (ProxyRestriction)con;
        Integer assertionCount = pr.getProxyCount();
        // Example: a count of null, 0 or 3 returns VALID, and a count of -1 returns INVALID.
        if (assertionCount == null || assertionCount >= 0 ) return CONDITIONS_EVAL.VALID;
        return CONDITIONS_EVAL.INVALID;
    }
}
