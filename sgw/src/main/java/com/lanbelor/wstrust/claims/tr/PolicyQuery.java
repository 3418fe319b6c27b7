/*
 * Defines the ts:PolicyQuery element in the urn:tiani-spirit:ts namespace. It has accessors for
 * three optional children: ReturnAll, PolicySetIdList and PolicyIdList. The unmarshaller fills
 * them through the setters, and PolicyQueryImpl also adds each one to the child list that
 * marshalling walks.
 */
package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

/**
 * A PolicyQuery element.
 */
public interface PolicyQuery 
    extends AttributeExtensibleXMLObject,
            ElementExtensibleXMLObject, WSTrustObject, SAMLObject 

{
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "PolicyQuery";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "PolicyQueryType";

    /** QName of the XSI type */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
    
    public void setReturnAll(ReturnAll returnAll);
    
    public void setPolicySetIdList(PolicySetIdList policySetIdList);
    
    public void setPolicyIdList(PolicyIdList policyIdList);
    
    /**
     * Returns the ReturnAll child object, not a boolean; PolicyQueryImpl returns null until it is
     * set.
     */
    public ReturnAll isReturnAll();
    
    public PolicySetIdList getPolicySetIdList();
    
    public PolicyIdList getPolicyIdList();
    
    

}
