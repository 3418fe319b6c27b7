/*
 * Pairs each OpenID provider field with its discovery-document key and the path suffix used when
 * that endpoint is derived from a base URL.
 */
package com.lanbelor.security.configuration;

public enum OIDCAttribute {

	/**
	 * ISSUER is never derived from a base URL, so its suffix is null; it is only looked up by key.
	 */
	ISSUER("issuer", null),
	TOKEN("token_endpoint", IdentityProvider.TOKEN_URL_SUFFIX),
	USER_INFO("userinfo_endpoint", IdentityProvider.USER_INFO_URL_SUFFIX),
	AUTHORIZATION("authorization_endpoint", IdentityProvider.AUTHORIZE_URL_SUFFIX),
	INTROSPECTION("introspection_endpoint", IdentityProvider.INTROSPECT_URL_SUFFIX),
	JWKS("jwks_uri", IdentityProvider.JWK_URL_SUFFIX);

	public String configurationAttribute;

	public String endpointSuffix;

	/**
	 * For example, TOKEN reads "token_endpoint" from the discovery document and otherwise falls
	 * back to base URL plus "/token".
	 */
	private OIDCAttribute(String configurationAttribute, String endpointSuffix) {
		this.configurationAttribute = configurationAttribute;
		this.endpointSuffix = endpointSuffix;
	}

}
