package com.lanbelor.wstrust.claims;

import com.lanbelor.wstrust.claims.elgatoken.StateID;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;

/**
 * One claim of a wst:Claims element: ts:ClaimType with the claim's URI and data type as attributes
 * and its value as a {@link ClaimValue} child.
 */
public interface ClaimType extends WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ClaimType";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME =
		new QName(StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI(), DEFAULT_ELEMENT_LOCAL_NAME, "ts");

	/** Name of the attribute holding the claim URI. */
	public static final String URI_ATTRIB_NAME = "Uri";

	/** Name of the attribute holding the data type URI of the value. */
	public static final String DATATYPE_ATTRIB_NAME = "DataType";

	public void setUri(String uri);

	public String getUri();

	public void setDataType(String dataType);

	public String getDataType();

	public void setClaimValue(ClaimValue value);

	public ClaimValue getClaimValue();
}
