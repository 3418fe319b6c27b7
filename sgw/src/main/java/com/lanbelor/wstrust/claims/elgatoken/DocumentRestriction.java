package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

 /**
  * A single document-restriction entry in the urn:tiani-spirit:ts namespace. It carries an
  * unqualified id attribute, and any other attributes are kept in the unknown attribute map.
  */
 public interface DocumentRestriction extends SAMLObject,
		AttributeExtensibleXMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "DocumentRestriction";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(
			"urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME,
			"ts");

	/** Local name of the XSI type. */
	public final static String TYPE_LOCAL_NAME = "DocumentRestrictionType";

	/** QName of the XSI type. */
	public final static QName TYPE_NAME = new QName(
			"urn:tiani-spirit:ts", TYPE_LOCAL_NAME,
			"ts");

	/** Name of the id attribute */
	public static final String ID_ATTRIB_NAME = "id";

	/**
	 * Sets the value of the id attribute for this element
	 * 
	 * @param id
	 *            the value of the id attribute
	 */
	public void setId(String id);

	/**
	 * Gets the value of the Id attribute for this element
	 * 
	 * @return value of the id attribute
	 */
	public String getId();
}
