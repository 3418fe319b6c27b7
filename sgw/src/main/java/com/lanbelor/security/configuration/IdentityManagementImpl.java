/*
 * Builds the identity provider registry when afterInitCS runs. It resolves the default provider
 * named by the "defaultIdentityProvider" attribute and gathers every IdentityProvider child.
 * Initialization is rejected when there are none or when two share an identifier.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class IdentityManagementImpl extends SusiResourceImpl implements IdentityManagement {

    private static final long serialVersionUID = -1783269339049238655L;

    private List<IdentityProvider> identityProviders = null;

    private IdentityProvider defaultIdentityProvider = null;

    public void afterInitCS() throws CodeSystemException {
        defaultIdentityProvider = (IdentityProvider)filter().resource(getAttrValNotNull("defaultIdentityProvider"));

        identityProviders = getChilds().stream().filter(IdentityProvider.class::isInstance).map(IdentityProvider.class::cast)
                .collect(Collectors.toList());

        if (identityProviders == null || identityProviders.size() == 0)
            throw new CodeSystemException("No IdentityProvider Provided!");

        // With identifiers a, b and a, the set holds 2 entries against 3 providers and
        // initialization fails. Issuers are not checked here, so duplicate issuers only show up
        // when the issuer map is built.
        Set<String> identityProviderIdentifiers = identityProviders.stream().map(IdentityProvider::getIdentifier)
                .collect(Collectors.toSet());

        if (identityProviderIdentifiers.size() < identityProviders.size())
            throw new CodeSystemException("IdentityProvider 'identifier' attribute should be unique!");
    }

    @Override
    public List<IdentityProvider> getIdentityProvider() {
        return identityProviders;
    }

    @Override
    public IdentityProvider getDefaultIdentityProvider() {
        return defaultIdentityProvider;
    }



}
