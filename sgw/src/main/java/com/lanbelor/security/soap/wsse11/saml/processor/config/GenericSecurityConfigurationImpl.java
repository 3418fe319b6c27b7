/*
 * Security configuration resource whose values are read once in afterInitCS and then served by the
 * getters. These are the SAML time drift, a named trust store, and the URIs of the audiences under
 * the first active AudienceRestrictions child.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

public class GenericSecurityConfigurationImpl extends SusiResourceImpl implements GenericSecurityConfiguration{

	/**
	 * Auto generate serial version to avoid warnings 
	 */
	private static final long serialVersionUID = -657099988823911328L;
	
	private int samlAssertionTimeDrift;
	private TrustStoreCfg truststore;
	private AudienceRestrictions audienceRestrictions;
	private List<URI> uriList;

	@Override
	public void afterInitCS() throws CodeSystemException {
		
		// A missing samlAssertionTimeDrift attribute gives a drift of 0.
		samlAssertionTimeDrift = getAttrValInt("samlAssertionTimeDrift", 0);
		truststore = (TrustStoreCfg) filter().resource("saml_core_validation_trustore");
		audienceRestrictions = (AudienceRestrictions) filter().findObject(
								new COBIteratorFilterGroup(
										new COBIteratorFilter[] {new COBIteratorFilterActive(),
																 new COBIteratorFilterClass(AudienceRestrictions.class)}), false, true);
		
		// Without an AudienceRestrictions child, or with a null audience list, uriList stays null,
		// so getAudienceRestrictionList returns null rather than an empty list.
		if(audienceRestrictions != null) {
			
			List<Audience> audiList = audienceRestrictions.getAudienceRestrictions();
			
			if(audiList != null) {
				
				// Keeps child order, e.g. audiences urn:a then urn:b give [urn:a, urn:b]; one bad
				// uri attribute makes getURI throw and aborts afterInitCS.
				uriList = audiList.stream().map(Audience:: getURI).collect(Collectors.toList());
			}
		}
	}

	@Override
	public int getSamlValidationTimeDrift() {
		
		return samlAssertionTimeDrift;
	}

	@Override
	public TrustStoreCfg getTrustStore() {
		
		return truststore;
	}

	@Override
	public List<URI> getAudienceRestrictionList() {
		
		return uriList;
	}
}
