/*
 * Configures one identity provider when afterInitCS runs, in one of two modes. When a
 * "configurationEndpoint" resource exists, the endpoint URLs and issuer come from the OpenID
 * discovery document fetched through it. Otherwise "IDPEndpoint" is the base, and each specific
 * endpoint is either configured explicitly or derived by the interface's suffix defaults. The
 * getters only return the fields filled here.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;

import java.net.URI;

public class IdentityProviderImpl extends SusiResourceImpl implements IdentityProvider {

	private static final long serialVersionUID = -5740809567240486291L;

	/**
	 * Set only in the explicit mode; in discovery mode it stays null, so getEndpoint() returns
	 * null there.
	 */
	private WSE endpoint = null;
	private WSE configurationEndpoint = null;
	private WSE tokenEndpoint = null;
	private WSE userInfoEndpoint = null;
	private WSE authorizeEndpoint = null;
	private WSE introspectEndpoint = null;
	private WSE JWKEndpoint = null;

	private URI issuer = null;

	private String identifier = null;

	public void afterInitCS() throws CodeSystemException {

		// The false argument makes this lookup optional; a null result selects the explicit mode
		// below.
		configurationEndpoint = (WSE) filter().resource("configurationEndpoint", false);

		if (configurationEndpoint != null) {
			try {
				OpenIdConfigurationRetriever configurationRetriever = new OpenIdConfigurationRetriever(
						configurationEndpoint);

				// createEndpoint returns null for keys missing from the document, and no suffix
				// fallback applies in this mode. A missing issuer makes new URI(null) throw, which
				// is wrapped below.
				tokenEndpoint = createEndpoint(configurationEndpoint,
						configurationRetriever.getValue(OIDCAttribute.TOKEN));
				userInfoEndpoint = createEndpoint(configurationEndpoint,
						configurationRetriever.getValue(OIDCAttribute.USER_INFO));
				authorizeEndpoint = createEndpoint(configurationEndpoint,
						configurationRetriever.getValue(OIDCAttribute.AUTHORIZATION));
				introspectEndpoint = createEndpoint(configurationEndpoint,
						configurationRetriever.getValue(OIDCAttribute.INTROSPECTION));
				JWKEndpoint = createEndpoint(configurationEndpoint,
						configurationRetriever.getValue(OIDCAttribute.JWKS));
				issuer = new URI(configurationRetriever.getValue(OIDCAttribute.ISSUER));

			} catch (Exception e) {
				throw new CodeSystemException("Unable to retrieve Configuration", e);
			}

		} else {

			try {

				// Must be assigned first, because the super defaults below read getEndpoint() to
				// build their URLs.
				endpoint = (WSE) filter().resource("IDPEndpoint");

				tokenEndpoint = (WSE) filter().resource("tokenEndpoint", false);

				// Calling the interface default directly avoids this class's override, which would
				// only return the still-null field.
				if (tokenEndpoint == null)
					tokenEndpoint = IdentityProvider.super.getTokenEndpoint();

				userInfoEndpoint = (WSE) filter().resource("userInfoEndpoint", false);

				if (userInfoEndpoint == null)
					userInfoEndpoint = IdentityProvider.super.getUserInfoEndpoint();

				authorizeEndpoint = (WSE) filter().resource("authorizeEndpoint", false);

				if (authorizeEndpoint == null)
					authorizeEndpoint = IdentityProvider.super.getAuthorizeEndpoint();

				introspectEndpoint = (WSE) filter().resource("introspectEndpoint", false);

				if (introspectEndpoint == null)
					introspectEndpoint = IdentityProvider.super.getIntrospectEndpoint();

				JWKEndpoint = (WSE) filter().resource("JWKEndpoint", false);
				if (JWKEndpoint == null)
					JWKEndpoint = IdentityProvider.super.getJWKEndpoint();

				// The issuer is required in this mode; a missing or malformed value fails
				// initialization.
				issuer = new URI(getAttrValNotNull("issuer"));

			} catch (Exception e) {

				throw new CodeSystemException("Unable to parse the IDP configuration", e);
			}

		}

		// Runs in both modes; the resource key is used when no "identifier" attribute is set.
		identifier = getAttrVal("identifier", getKey());

	}

	@Override
	public WSE getEndpoint() {

		return endpoint;

	}

	@Override
	public WSE getTokenEndpoint() throws SException {
		return tokenEndpoint;
	}

	@Override
	public WSE getUserInfoEndpoint() throws SException {
		return userInfoEndpoint;
	}

	@Override
	public WSE getAuthorizeEndpoint() throws SException {
		return authorizeEndpoint;
	}

	@Override
	public WSE getIntrospectEndpoint() throws SException {
		return introspectEndpoint;
	}

	@Override
	public WSE getJWKEndpoint() throws SException {
		return JWKEndpoint;
	}

	@Override
	public URI getIssuer() {
		return issuer;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Returns null when either argument is null; otherwise wraps wse with the given url.
	 */
	private static WSE createEndpoint(WSE wse, String url) throws SException {

		WSE ret = null;

		if (url != null && wse != null) {

			ret = new WSEWrapped(wse, url);

		}

		return ret;

	}

}
