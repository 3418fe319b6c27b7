package com.lanbelor.wstrust.claims.tr;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.schema.XSDateTime;

/**
 * Date-time TRDate element in the ts namespace, backed by XSDateTime. The value is a Joda
 * DateTime, and the inherited XSDateTime marshaller and unmarshaller convert it to and from text.
 */
public interface TRDate extends XSDateTime, WSTrustObject, SAMLObject{
	
	/** Element name, no namespace. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "TRDate"; 
	
	/** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME = new QName("urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME, "ts");

    /** Local Name of XSDateTime. */
    public final static String TYPE_LOCAL_NAME = "TRDateType";

    /** QName of XSDateTime. */
    public final static QName TYPE_NAME = new QName("urn:tiani-spirit:ts", TYPE_LOCAL_NAME, "ts");
    
    
    /**
     * Sets the DateTime value.
     * 
     * @param newValue 
     */
    public void setValue(DateTime newValue);

    /**
     * Gets the DateTime value.
     * 
     * @return 
     */
    public DateTime getValue();
}
