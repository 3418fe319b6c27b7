/*
 * Describes an identity provider by a base endpoint, an identifier and an issuer. Each default
 * endpoint getter appends a fixed path suffix to the base endpoint URL and wraps the result.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;

import java.net.URI;

public interface IdentityProvider {


    /**
     * These suffixes are read through OIDCAttribute.endpointSuffix by the default getters below.
     */
    String TOKEN_URL_SUFFIX = "/token";

    String USER_INFO_URL_SUFFIX = "/userinfo";

    String AUTHORIZE_URL_SUFFIX = "/authorize";

    String INTROSPECT_URL_SUFFIX = "/introspect";

    String JWK_URL_SUFFIX = "/.well-known/jwks.json";

    WSE getEndpoint();

    String getIdentifier();
    /**
     * For a base URL ending in /oauth this yields /oauth/token. getEndpoint() must be non-null, or
     * a NullPointerException is thrown.
     */
    default WSE getTokenEndpoint() throws SException {
        return new WSEWrapped(getEndpoint(), getEndpoint().url() + OIDCAttribute.TOKEN.endpointSuffix);
    }

    default WSE getUserInfoEndpoint() throws SException {
        return new WSEWrapped(getEndpoint(), getEndpoint().url() + OIDCAttribute.USER_INFO.endpointSuffix);
    }

    default WSE getAuthorizeEndpoint() throws SException {
        return new WSEWrapped(getEndpoint(), getEndpoint().url() + OIDCAttribute.AUTHORIZATION.endpointSuffix);
    }

    default WSE getIntrospectEndpoint() throws SException {
        return new WSEWrapped(getEndpoint(), getEndpoint().url() + OIDCAttribute.INTROSPECTION.endpointSuffix);
    }

    default WSE getJWKEndpoint() throws SException {
        return new WSEWrapped(getEndpoint(), getEndpoint().url() + OIDCAttribute.JWKS.endpointSuffix);
    }

    URI getIssuer();
}
