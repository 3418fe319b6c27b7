/*
 * Holds the GenericSecurity settings as a code-system resource, reading its attributes and child
 * resources once in afterInitCS and caching them in fields. Every getter only returns a cached
 * field, so values reflect the last afterInitCS run. A getter returning an object may give null
 * when the matching child is absent.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Java implementation of the {@link GenericSecurityConfiguration} 
 * @see GenericSecurityConfiguration
 */
public class GenericSecurityConfigurationImpl extends SusiResourceImpl implements GenericSecurityConfiguration {

	private static final long serialVersionUID = -657099988823911328L;
	// Cached settings from the GenericSecurity configuration
    private int samlAssertionTimeDrift;
    private TrustStoreCfg truststore;
    private OCSPVerification ocspVerification;
    private CRLVerification crlVerification;
    private SAMLV2XACMLV2Configuration samlv2xacmlv2Configuration;
    private boolean hosnameVerification;
    private AudienceRestrictions audienceRestrictions;
    /**
     * Null unless an AudienceRestrictions object with a non-null Audience list was found.
     */
    private List<URI> uriList;
    private IdentityManagement identityManagement;
    private EndpointConfigurationManagement endpointConfigurationManagement;


	
    /**
     * Fills every cached field in one pass; until it runs, the getters return the Java defaults
     * (0, false, null).
     */
    public void afterInitCS() throws CodeSystemException {
        // Missing attributes give a drift of 0 and hostname verification turned on.
        this.samlAssertionTimeDrift = getAttrValInt("samlAssertionTimeDrift", 0);
        this.hosnameVerification = getAttrValBool("hostnameVerification", true);
        
        // Looked up by the resource name saml_core_validation_trustore; the lookups below pass
        // false as a second argument, this one does not.
        this.truststore = (TrustStoreCfg) filter().resource("saml_core_validation_trustore");
        
        this.ocspVerification = (OCSPVerification) filter().resource("OCSPVerification", false);
        
        this.crlVerification = (CRLVerification) filter().resource("CRLVerification", false);
        
        this.samlv2xacmlv2Configuration = (SAMLV2XACMLV2Configuration) filter().resource("SAMLV2XACMLV2Configuration",false);
        
        // Combines an active filter and a class filter to pick one AudienceRestrictions child.
        this.audienceRestrictions = (AudienceRestrictions)filter().findObject(new COBIteratorFilterGroup(
                new COBIteratorFilter[] { new COBIteratorFilterActive(), new COBIteratorFilterClass(AudienceRestrictions.class) }), false, true);
       if(this.audienceRestrictions!=null){
          List<Audience> audiList =  audienceRestrictions.getAudienceRestrictions();
          if (audiList!=null){
              // Maps each Audience to its URI in list order, so two Audience entries give a
              // two-element URI list and an empty Audience list gives an empty URI list.
              this.uriList = audiList.stream().map(Audience::getURI).collect(Collectors.toList());
          }
       }
        
       //identity management
       this.identityManagement = filter().singleChildObject(IdentityManagement.class,false);
        
       //endpointConfigurationManagement
       this.endpointConfigurationManagement =filter().singleChildObject(EndpointConfigurationManagement.class,false);
    }
    
    @Override
    public List<URI> getAudienceRestrictionList(){
        // Returns null, not an empty list, when no AudienceRestrictions child or no Audience list
        // was found.
        return this.uriList;
    }
    
    @Override
    public int getSamlValidationTimeDrift() {
        return this.samlAssertionTimeDrift;
    }

    @Override
    public TrustStoreCfg getTrustStore() {
        return truststore;
    }

    @Override
    public OCSPVerification getOCSPVerification() {
        return ocspVerification;
    }
    
    @Override
    public CRLVerification getCRLVerification() {
        return this.crlVerification;
    }
    
    
    @Override
    public boolean isVerifyHostname() {
        return hosnameVerification;
    }
    
    @Override
    public SAMLV2XACMLV2Configuration getSAMLV2XACMLV2Configuration() {
        return samlv2xacmlv2Configuration;
    }
    
    @Override
    public IdentityManagement getIdentityManagement() {
        return identityManagement;
    }
    
    @Override
    public EndpointConfigurationManagement getEndpointConfigurationManagement() {
    	return endpointConfigurationManagement;
    }
    
}
