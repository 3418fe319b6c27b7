package com.lanbelor.security.configuration;

import java.util.List;

/**
 * Supplies the list of permitted audiences from configuration.
 */
public interface AudienceRestrictions {

	List<Audience> getAudienceRestrictions();

}
