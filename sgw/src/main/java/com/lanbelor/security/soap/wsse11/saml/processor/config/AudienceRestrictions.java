package com.lanbelor.security.soap.wsse11.saml.processor.config;

import java.util.List;

/**
 * Configuration node holding the list of accepted audiences.
 */
public interface AudienceRestrictions {

	/**
	 * Audience restriction list
	 * @return  < List<{@link Audience} > the element "Audience" list
	 */
	List<Audience> getAudienceRestrictions();
}
