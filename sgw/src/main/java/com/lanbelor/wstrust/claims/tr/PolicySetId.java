package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

/**
 * A PolicySetId element.
 */
public interface PolicySetId 
    extends SAMLObject, AttributeExtensibleXMLObject
{
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "PolicySetId";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "PolicySetIdType";

    /** QName of the XSI type */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");

    /** Name of the id attribute */
    public final static String ID_ATTRIB_NAME = "id";
    
    /** Name of the returnHistory attribute */
    public final static String RETURNHISTORY_ATTRIB_NAME = "returnHistory";
    
    /**
     * id may stay null. returnHistory is false unless set.
     */
    public void setId(String id);
    
    public String getId();
    
    /**
     * Implementations route the change through prepareForAssignment so the cached DOM is released.
     */
    public void setReturnHistory(boolean returnHistory);
    
    public boolean isReturnHistory();

}
