/*
 * Serves one audience as a configuration resource whose "uri" attribute is read and parsed into a
 * URI on every call.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.net.URI;
import java.net.URISyntaxException;

public class AudienceRestrictionAudienceConfigurationImpl extends SusiResourceImpl implements Audience {

	private static final long serialVersionUID = -1278026460008297352L;

	@Override
	public URI getURI() {

		try {

			return new URI(getAttrVal("uri"));

		} catch (URISyntaxException e) {

			// A malformed "uri" value surfaces as an unchecked exception, so callers need no
			// checked URISyntaxException handling.
			throw new IllegalStateException(e);

		}

	}

}
