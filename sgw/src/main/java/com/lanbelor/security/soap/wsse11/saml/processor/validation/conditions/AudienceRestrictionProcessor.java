/*
 * Checks a SAML AudienceRestriction condition against the audience URIs configured for this
 * identity provider and reports VALID or INVALID. The two-argument validate uses the strict "all
 * audiences" mode; the three-argument one casts the held condition and passes its Audience list to
 * checkAudienceRestrictions. Exceptions thrown inside that check, such as URISyntaxException or
 * AudienceRestrictionException, come back wrapped in SAMLConditionsException. In strict mode every
 * configured URI must appear in the assertion. Otherwise every URI in the assertion must be among
 * the configured ones.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation.conditions;

import com.lanbelor.security.soap.wsse11.saml.processor.validation.AudienceRestrictionException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLConditionsException;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Condition;

public class  AudienceRestrictionProcessor extends ConditionsProcessor {
    private static final Logger logger = LogManager.getLogger(AudienceRestrictionProcessor.class.getName());
    private final Condition con;
    
    public AudienceRestrictionProcessor(Condition con) {
        super(con);
        this.con = con;
        logger.debug("In the constructor");
    }
    
    @Override
    public CONDITIONS_EVAL validate(List<URI> audienceRestrictions, List<X509Certificate> trusted_certificates) throws SAMLConditionsException {
        return validate (audienceRestrictions, true, trusted_certificates);
    }
    
    @Override
    public CONDITIONS_EVAL validate(List<URI> audienceRestrictions, boolean allAudienceRestrictions, List<X509Certificate> trusted_certificates) throws SAMLConditionsException {
        // The cast sits outside the try, so a condition of another type raises ClassCastException,
        // not SAMLConditionsException.
        AudienceRestriction ar = (AudienceRestriction)con;
        try {
            boolean retval = checkAudienceRestrictions(ar.getAudiences(), audienceRestrictions, allAudienceRestrictions);
            if ( retval ) return CONDITIONS_EVAL.VALID;
            return CONDITIONS_EVAL.INVALID;  
        } catch (Exception e) {
            throw new SAMLConditionsException(e);
        }
    }
    
    /**
     * The first list holds the assertion's audiences and the second holds the configured ones,
     * despite the parameter names.
     */
    private boolean checkAudienceRestrictions(List<Audience> audienceRestrictions, List<URI> thisIdpAudiences, boolean allAudienceRestrictions) throws URISyntaxException, AudienceRestrictionException {
        
        if (thisIdpAudiences == null) {
            logger.error("Audience restriction conditions present in the assertion, but none configured for this IdP");
            return false;
        }
        LinkedList<URI> originalListAsUri = new LinkedList<URI>();
        
        int size = audienceRestrictions.size();
        int sizeGiven = thisIdpAudiences.size();
        
        // In strict mode containment cannot succeed if more URIs are configured than the assertion
        // lists: 3 configured against 2 in the assertion throws here. Both sizes count raw
        // entries, including audiences whose URI is null.
        if ( sizeGiven > size && allAudienceRestrictions ) {
            throw new AudienceRestrictionException("The given list is bigger than the one provided in the assertion");
        }
                
        for ( int j = 0, itemSize=audienceRestrictions.size(); j<itemSize; j++) {
            Audience singleItem = audienceRestrictions.get(j);
            String audienceValue = singleItem.getAudienceURI();
            // Audiences without a URI are skipped; a malformed URI string throws
            // URISyntaxException, which validate wraps.
            if (audienceValue != null) {
                URI u = new URI(audienceValue);
                originalListAsUri.add(u);
            }
        }
        
        if ( allAudienceRestrictions ) {
            // containsAll compares with URI.equals, so an empty configured list passes strict
            // mode.
            boolean value = originalListAsUri.containsAll(thisIdpAudiences);
            if ( !value ) {
                logger.error("The original assertion list in the assertion does not contain all the audiences of this identity provider");
            }
            return value;
        } 
        
        // In relaxed mode an empty configured list rejects every assertion, and an assertion with
        // no usable URIs is rejected next.
        if ( thisIdpAudiences.size() == 0 ) {
            logger.error("The original assertion list in the assertion does not contain any audiences!");
            return false;
        }
        
        if ( originalListAsUri.isEmpty() ) {
            logger.error("The audience restriction in the assertion does not name any audience values!");
            return false;
        }
        
        // every audience of the assertion must be known to this identity provider
        for ( URI uri: originalListAsUri ) {
            // For example, assertion [a, b] against configured [a] fails on b and returns false.
            if ( ! thisIdpAudiences.contains(uri) ) {
                logger.error("The original assertion list in the assertion does not contain one audiences of this identity provider!");
                return false;
            }
        }
        return true;

    }
}
