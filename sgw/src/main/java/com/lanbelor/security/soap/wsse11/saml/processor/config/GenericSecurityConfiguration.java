package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.config.interfaces.security.TrustStoreCfg;

import java.net.URI;
import java.util.List;

public interface GenericSecurityConfiguration {

	/**
	 * Retrieves the time drift value to be used for the validation of an incoming saml document (usually it will
	 * be an assertion)
	 * @return < int > time drift to apply when evaluating time restrictions of the incoming assertion
	 */
	int getSamlValidationTimeDrift();
	
	TrustStoreCfg getTrustStore();
	
	/**
	 * The implementation returns null, not an empty list, when no active audience restriction is
	 * configured.
	 */
	List<URI> getAudienceRestrictionList();
}
