/*
 * Reads the client implementation class name and display name from resource attributes when
 * afterInitCS runs. Both getters return null before that.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class SAMLV2XACMLV2ConfigurationImpl extends SusiResourceImpl implements SAMLV2XACMLV2Configuration {


    private static final long serialVersionUID = -69871955466209567L;

    private String clientImplementationClassName;

    private String clientImplementationDisplayName;

    /**
     * The attribute names used here differ slightly in case from the interface getter names, so
     * the attributes must be spelled as written here.
     */
    public void afterInitCS() throws CodeSystemException {
        clientImplementationClassName = getAttrVal("clientImplementationClassName");
        clientImplementationDisplayName = getAttrVal("clientImplementationDisplayName");
    }

    @Override
    public String getClientImplementationClassname() {
        return clientImplementationClassName;
    }

    @Override
    public String getClientImplementationDisplay_name() {
        return clientImplementationDisplayName;
    }
}
