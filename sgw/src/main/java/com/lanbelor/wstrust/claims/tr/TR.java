package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

/**
 * Container element TR in the ts namespace. It accepts extra attributes and child elements beyond
 * its typed children: IdentMethod, ProviderOID, ProviderDelegatedOID, PatientID, TRDate, TRID,
 * TRType and TRStatus. Each typed child has one setter and one getter, so setting a child again
 * replaces the earlier one. The getter for the ProviderDelegatedOID child is named
 * getProviderDelegatorOID, so callers must use that name when reading it back.
 */
public interface TR extends AttributeExtensibleXMLObject, ElementExtensibleXMLObject, WSTrustObject, SAMLObject{
	
	/** Element name, no namespace. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "TR"; 
	
	/** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local name of the type. */
    public final static String TYPE_LOCAL_NAME = "TRType";

    /** QName of the type. */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
    
    /**
     *  Sets the IdentMethod 
     *  
     * @param identMethod
     */
    public void setIdentMethod(IdentMethod identMethod);
    
    /**
     *  Sets the ProviderOID 
     *  
     * @param providerOID
     */
    public void setProviderOID(ProviderOID providerOID);
    
    /**
     *  Sets the ProviderDelegatedOID 
     *  
     * @param providerDelegatedOID
     */
    public void setProviderDelegatedOID(ProviderDelegatedOID providerDelegatedOID);
    
    /**
     *  Sets the PatientID 
     *  
     * @param patientID
     */
    public void setPatientID(PatientID patientID);
    
    /**
     * Sets the TRDate 
     * 
     * @param trDate
     */
    public void setTRDate(TRDate trDate);
    
    /**
     * Sets the TRID 
     * 
     * @param trID
     */
    public void setTRID(TRID trID);
    
    /**
     * Sets the TRType 
     * 
     * @param trType
     */
    public void setTRType(TRType trType);
    
    /**
     * Sets the TRStatus 
     * 
     * @param trStatus
     */
    public void setTRStatus(TRStatus trStatus);
    
    /**
     * Gets the IdentMethod
     * 
     * @return
     */
    public IdentMethod getIdentMethod();
	
    /**
     * Gets the ProviderOID
     * 
     * @return
     */
    public ProviderOID getProviderOID();
    
    /**
     * Gets the ProviderDelegatedOID 
     * 
     * @return
     */
    public ProviderDelegatedOID getProviderDelegatorOID();
    
    /**
     * Gets the PatientID 
     * 
     * @return
     */
    public PatientID getPatientID();
    
    /**
     * Gets the TRDate 
     * 
     * @return
     */
    public TRDate getTRDate();
    
    /**
     * Gets the TRID 
     * 
     * @return
     */
    public TRID getTRID();
    
    /**
     * Gets the TRType 
     * 
     * @return
     */
    public TRType getTRType();
    
    /**
     * Gets the TRStatus
     * 
     * @return
     */
    public TRStatus getTRStatus();
}
