package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.security.soap.wsse11.saml.processor.validation.cachestorage.LocalMapBasedStorage;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.conditions.ConditionsProcessor;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.List;

import net.shibboleth.utilities.java.support.component.ComponentInitializationException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.storage.ReplayCache;

public class ConditionsValidator implements BaseSAMLObjectValidator
{
	private Assertion assertion;
	
	public ConditionsValidator(Assertion assertion)
	{
		setAssertion(assertion);
	}
	
	/**
	 * Set the target Assertion
	 * @param assertion
	 */
	
	private void setAssertion(Assertion assertion)
	{
		if(assertion==null)
		{
			throw new IllegalArgumentException("No assertion has been passed");
		}
		
		this.assertion = assertion;
	}

	public void validate(int tolerance, List<URI> audience_restrictions, boolean allAudienceRestrictions,
							List<X509Certificate> trusted_certificates) 
	throws SAMLConditionsException 
	{
		Conditions c = assertion.getConditions();
		
		if(c==null) return;
		if(c.getAudienceRestrictions().size()!=0 || c.getConditions().size()!=0
				|| c.getNotBefore()!=null || c.getNotOnOrAfter()!=null || c.getOneTimeUse()!=null
				|| c.getProxyRestriction()!=null)
		{
			/**
			 * Check the conditions. As per documentation: "Conditions that apply to the assertion as a whole.
			 * The <Assertion> element MUST contain a <Conditions> element when used in an XML-signature
			 * or encryption context in order to identify the intended recipients."
			 */
			
			
			/**
			 * Check the timing
			 */
			
			checkValidity(c, tolerance);
			
			
			/**
			 * Check the one time use
			 */
			
			checkOneTimeUse(c, assertion.getID(), assertion.getIssuer().getValue());
			
			
			/**
			 * Now: check the conditions!
			 */
			
			checkConditions(c, audience_restrictions, allAudienceRestrictions, trusted_certificates);
			
			
		}
		else
			return;

	}
	
	/**
	 * 
	 * @param c
	 * @param audience_restrictions
	 * @throws SAMLConditionsException
	 */

	private void checkConditions(Conditions c, List<URI> audience_restrictions, boolean allAudienceRestrictions, List<X509Certificate> trusted_certificates)
	throws SAMLConditionsException
	{
		List<Condition> conditions_list = c.getConditions();
		int conditions_size = conditions_list.size();
		
		for(int j=0;j<conditions_size;j++)
		{
		
			/**
			 * Check each condition:
			 * 
			 * 1) AUDIENCE RESTRICTION
			 */
			
			
			Condition con = conditions_list.get(j);
			
			ConditionsProcessor processor = new ConditionsProcessor(con); 
			
			ConditionsProcessor.CONDITIONS_EVAL value = processor.validate(audience_restrictions, allAudienceRestrictions, trusted_certificates);
			
			if(value==ConditionsProcessor.CONDITIONS_EVAL.INVALID && con instanceof AudienceRestriction)
			{
				throw new AudienceRestrictionException("Invalid audience restriction condition");
			}else if(value==ConditionsProcessor.CONDITIONS_EVAL.INVALID)
				throw new SAMLConditionsException("Invalid condition: " + con.getClass().getName());
			else if(value==ConditionsProcessor.CONDITIONS_EVAL.INDETERMINATE)
				throw new UnknownConditionsException("Invalid conditions received: " + con.getClass().getName());
			
		}

		
	}
	
	/**
	 * Verifies that the current time falls into the Conditions validity interval. It
	 * takes into account also the tolerance that works with both time fields applied to the
	 * Not Before - Tolerance and Not On Or After + Tolerance
	 * 
	 * @param c
	 * @param tolerance
	 */
	private void checkValidity(Conditions c, int tolerance) throws SAMLConditionsException
	{

		DateTime from = null;
		
		if(c.getNotBefore()!=null)
			from = c.getNotBefore().minusSeconds(tolerance);
		else
			from = new DateTime(0L);
		
		
		DateTime to = null;
		
		if(c.getNotOnOrAfter()!=null)
			to = c.getNotOnOrAfter().plusSeconds(tolerance);
		else
			to = new DateTime(2700,1,1,1,1);
		
		DateTime now = new DateTime();
		
		Interval interval = null;
		
		try
		{
			interval = new Interval(from,to);
		}
		catch(IllegalArgumentException e)
		{
			throw new SAMLConditionsException("Invalid Conditions statement, ", e);
		}
		
		boolean isValid = interval.contains(now);
		
		if(!isValid)
		{
			if(interval.isAfter(now))
				throw new SAMLAssertionNotYetValidException("SAML Condition Not Before not met. Now is: " + now + " corrected from is: " + from + " tolerance is +/-" + tolerance + " seconds");
			else
				throw new SAMLAssertionExpiredException("SAML Condition Not On Or After not met. Now is: " + now + " corrected to is: " + to);
		}
	}
	
	/**
	 * Records the assertion in a replay cache backed by a singleton map, and rejects
	 * the assertion if its ID was already seen for the same issuer.
	 * 
	 * @param c
	 * @param assertion_id
	 */
	private void checkOneTimeUse(Conditions c, String assertion_id, String assertionIssuer) throws SAMLConditionsException
	{
		if(c.getOneTimeUse()==null || c.getOneTimeUse().isNil()) return;
		else
		{
			if(c.getNotOnOrAfter()==null)
				throw new SAMLConditionsException("One time check requested, but no end of conditions is set");
			
			if(!Logger.getRootLogger().getAllAppenders().hasMoreElements()) BasicConfigurator.configure(); // Set the log4j
			
			// Get the storage
			LocalMapBasedStorage lmbs = LocalMapBasedStorage.getInstance();
			
			ReplayCache rc = new ReplayCache();
			rc.setStorage(lmbs.getMap());
			
			try
			{
				rc.doInitialize();
				
				// Check if the current ID was already saved
				
				boolean inserted = rc.check(assertionIssuer, assertion_id, c.getNotOnOrAfter().getMillis());
				
				if(!inserted) throw new RequestIsAReplayException("Request is a replay: "+ assertion_id + " issued by " + assertionIssuer);
			}
			catch(ComponentInitializationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		
	}
	
}
