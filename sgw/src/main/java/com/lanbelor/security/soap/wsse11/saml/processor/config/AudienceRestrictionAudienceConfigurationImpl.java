/*
 * Configuration resource for one audience, parsed from its "uri" attribute on each getURI call.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.net.URI;
import java.net.URISyntaxException;

public class AudienceRestrictionAudienceConfigurationImpl extends SusiResourceImpl implements Audience {

	/**
	 * Auto generated serial version UID 
	 */
	private static final long serialVersionUID = -1278026460008297352L;

	@Override
	public URI getURI() {
		
		try {
			
			return new URI(getAttrVal("uri"));
		} catch (URISyntaxException e) {

			// A malformed uri attribute surfaces as an unchecked exception, so callers need no
			// checked-exception handling.
			throw new IllegalStateException(e);
		}
	}
}
