/*
 * Builds the endpoint registry from configuration when afterInitCS runs. It resolves the resource
 * named by the "defaultEndpoint" attribute and gathers every WSE child. Both getters return null
 * until afterInitCS has run.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.List;
import java.util.stream.Collectors;

public class EndpointConfigurationManagementImpl extends SusiResourceImpl implements EndpointConfigurationManagement {

    private static final long serialVersionUID = -1783269339049238655L;

    private List<WSE> endpoints = null;

    private WSE defaultEndpoint = null;

    /**
     * Fails startup when no child is a WSE, so getEndpointConfigurationList never returns an empty
     * list after initialization. The default endpoint is resolved separately and need not be one
     * of the children.
     */
    public void afterInitCS() throws CodeSystemException {
        defaultEndpoint = (WSE)filter().resource(getAttrValNotNull("defaultEndpoint"));


        endpoints = getChilds().stream().filter(WSE.class::isInstance).map(WSE.class::cast)
                .collect(Collectors.toList());

        if (endpoints == null || endpoints.size() == 0)
            throw new CodeSystemException("No Endpoints Provided!");

    }

    @Override
    public WSE getDefaultEndpointConfiguration() {
        return defaultEndpoint;
    }

    @Override
    public List<WSE> getEndpointConfigurationList() {
        return endpoints;
    }

}
