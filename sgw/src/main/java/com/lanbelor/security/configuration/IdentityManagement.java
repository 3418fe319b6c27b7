/*
 * Resolves identity providers by issuer or by identifier, falling back to a default provider. The
 * lookup maps are rebuilt from getIdentityProvider() on each call.
 */
package com.lanbelor.security.configuration;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public interface IdentityManagement {

    IdentityProvider getDefaultIdentityProvider();

    List<IdentityProvider> getIdentityProvider();

    /**
     * Keys are issuer URIs as strings. A null issuer throws NullPointerException, and two
     * providers with the same issuer make toMap throw IllegalStateException.
     */
    default Map<String, IdentityProvider> getIssuerIdendityProviderMapping() {

        Map<String,IdentityProvider> ret = null;

        if (getIdentityProvider() != null)
            ret = getIdentityProvider().stream().collect(Collectors.toMap(x -> x.getIssuer().toString(), Function.identity()));

        return ret;
    }

    /**
     * Keyed by identifier, which IdentityManagementImpl requires to be unique, so duplicate keys
     * are rejected before this map is built.
     */
    default Map<String, IdentityProvider> getIdentifierIdendityProviderMapping() {

        Map<String,IdentityProvider> ret = null;

        if (getIdentityProvider() != null)
            ret = getIdentityProvider().stream().collect(Collectors.toMap(x -> x.getIdentifier().toString(), Function.identity()));

        return ret;
    }

    /**
     * Matching is exact string equality on the issuer. A null issuer, a missing map or an
     * unmatched string, such as one differing only by a trailing slash, returns the default
     * provider.
     */
    default IdentityProvider getIDPEndpointByIssuer(String issuer) {

        IdentityProvider ret = null;

        if (issuer != null) {
            Map<String, IdentityProvider> issuerToIDPEndpointMapping = getIssuerIdendityProviderMapping();

            if (issuerToIDPEndpointMapping != null)
                ret = issuerToIDPEndpointMapping.get(issuer);
        }

        if (ret == null)
            ret = getDefaultIdentityProvider();

        return ret;
    }

    /**
     * Behaves like the issuer lookup, but matches on identifier and uses the same default when no
     * provider matches.
     */
    default IdentityProvider getIDPEndpointByIdentifier(String identifier) {
        IdentityProvider ret = null;

        if (identifier != null) {
            Map<String, IdentityProvider> identifierToIDPEndpointMapping = getIdentifierIdendityProviderMapping();

            if (identifierToIDPEndpointMapping != null)
                ret = identifierToIDPEndpointMapping.get(identifier);
        }

        if (ret == null)
            ret = getDefaultIdentityProvider();

        return ret;
    }

}
