package com.lanbelor.security.configuration;

import com.lanbelor.config.interfaces.security.TrustStoreCfg;

import java.net.URI;
import java.util.List;

public interface GenericSecurityConfiguration {

	/**
	 * Time drift used when validating SAML assertions.
	 */
    public int getSamlValidationTimeDrift() ;

    /**
     * True unless the hostnameVerification attribute is set to false.
     */
    public boolean isVerifyHostname() ;
    
    public TrustStoreCfg getTrustStore() ;
    
    public OCSPVerification getOCSPVerification() ;
    
    public CRLVerification getCRLVerification() ;
    
    public SAMLV2XACMLV2Configuration getSAMLV2XACMLV2Configuration() ;
    
    /**
     * Null, not an empty list, when there are no active audience restrictions or no audience list.
     */
    public List<URI> getAudienceRestrictionList() ;
    
    public IdentityManagement getIdentityManagement() ;
    
    public EndpointConfigurationManagement getEndpointConfigurationManagement();

}
