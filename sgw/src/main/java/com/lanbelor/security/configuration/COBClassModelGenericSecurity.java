/*
 * Registers the security configuration implementation classes with the shared class model, each
 * under the name a configuration entry uses and with a description. The registrations sit in a
 * static initializer, so they run once, the first time the class is initialized. The empty init
 * method only forces that initialization, and callers invoke it before the configuration is read.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

public class COBClassModelGenericSecurity {

    // Init the generic codesystem
    static {
        // Runs ahead of the registrations below, so the class model is prepared before any
        // definition is added to it.
        COBClassModelSusi.init();
        
        
        // GenericSecurity
        COBClassModel.instance().addClassDef("GenericSecurity",
                GenericSecurityConfigurationImpl.class, "GenericSecurity Descriptor");

        // OCSPVerification
        COBClassModel.instance().addClassDef("OCSPVerification", OCSPVerificationImpl.class,
                "OCSPVerification configuration");

        // CRLVerification
        COBClassModel.instance().addClassDef("CRLVerification", CRLVerificationImpl.class,
                "CRLVerification configuration");

        // SAMLV2XACMLConfiguraiton
        COBClassModel.instance().addClassDef("SAMLV2XACMLConfiguraiton", SAMLV2XACMLV2ConfigurationImpl.class,
                "SAMLv2XACMLv2 configuration");

        // Registered as a pair: the container class and the class of the Audience entries it
        // lists.
        COBClassModel.instance().addClassDef("AudienceRestrictions", AudienceRestrictionConfigurationImpl.class,
                "Audience Restrictions");

        COBClassModel.instance().addClassDef("Audience", AudienceRestrictionAudienceConfigurationImpl.class,
                "Audience");
        
        COBClassModel.instance().addClassDef("IdentityManagement", IdentityManagementImpl.class,
                "IdentityManagement");
        
        COBClassModel.instance().addClassDef("IdentityProvider", IdentityProviderImpl.class,
                "IdentityProvider");
        
        COBClassModel.instance().addClassDef("IdentityProvider", IdentityProviderImpl.class,
                "IdentityProvider");
	
        // TrustStore: the certificates trusted for the SAML core validation (resource saml_core_validation_trustore)
        COBClassModel.instance().addClassDef("TrustStore", TrustStoreConfigurationImpl.class,
                "TrustStore");

        // Last registration; any definition added later must also go inside this static block to
        // be ready when init returns.
        COBClassModel.instance().addClassDef("EndpointConfigurationManagement", EndpointConfigurationManagementImpl.class,
                "EndpointConfigurationManagement");        
    	
    }
    
    
    /**
     * Does nothing; calling it makes sure the class definitions above are registered.
     */
    public static void init() {
    }
}
