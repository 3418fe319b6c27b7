package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;

/**
 * A signed document of an ElgaToken, carried in its id and creationDateTime attributes; any other
 * attributes are kept in the unknown attribute map.
 */
public interface SignedDocument extends SAMLObject, AttributeExtensibleXMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "SignedDocument";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(
			StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI(), DEFAULT_ELEMENT_LOCAL_NAME, "ts");

	public void setId(String id);

	public String getId();

	public void setCreationDateTime(DateTime creationDateTime);

	public DateTime getCreationDateTime();
}
