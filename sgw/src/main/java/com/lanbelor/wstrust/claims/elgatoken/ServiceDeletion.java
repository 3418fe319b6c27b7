package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

/**
 * A single service-deletion entry of an ElgaToken. It carries an unqualified id attribute; any other attributes are kept in the unknown
 * attribute map.
 */
public interface ServiceDeletion extends SAMLObject, AttributeExtensibleXMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ServiceDeletion";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(
			StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI(), DEFAULT_ELEMENT_LOCAL_NAME, "ts");

	/** Name of the id attribute */
	public static final String ID_ATTRIB_NAME = "id";

	public void setId(String id);

	public String getId();
}
