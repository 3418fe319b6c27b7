package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSString;

/**
 * Text-only element ts:StateID whose content is the state ID. Value storage and marshalling come
 * from XSString.
 */
public interface StateID extends XSString, WSTrustObject,SAMLObject {
	
		/** Element local name. */
    	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "StateID";
	
	    /** Default element name. */
	    public final static QName DEFAULT_ELEMENT_NAME =
	        new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");
	    
	    /** Local name of the XSI type. */
	    public final static String TYPE_LOCAL_NAME = "StateIDType";
	
	    /** QName of the XSI type. */
	    public final static QName TYPE_NAME =
	        new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
		
		  /**
	     * Set the state ID
	     * 
	     * @param val the state ID as string
	     */		
	    public void setValue(String val);
	    
	    /**
	     * Get the state ID
	     * 
	     * @return the state ID as string
	     */
	    public String getValue();
	    

}
