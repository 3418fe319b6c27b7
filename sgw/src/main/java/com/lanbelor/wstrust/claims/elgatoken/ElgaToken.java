/*
 * Declares the ts ElgaToken element, the container for a state id, an opt-out flag and the
 * restriction, opt-out, deletion and signed-document lists, among them DocumentRestrictionList and
 * DocumentDeletionList. The token is also element- and attribute-extensible. Each typed child is
 * reached through its own getter and setter pair.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface ElgaToken extends AttributeExtensibleXMLObject,
		ElementExtensibleXMLObject, WSTrustObject, SAMLObject {

	/** Element local name. */
	public final static String DEFAULT_ELEMENT_LOCAL_NAME = "ElgaToken";

	/** Default element name. */
	public final static QName DEFAULT_ELEMENT_NAME = new QName(
			"urn:tiani-spirit:ts", DEFAULT_ELEMENT_LOCAL_NAME,
			"ts");

	/** Local name of the XSI type. */
	public final static String TYPE_LOCAL_NAME = "ElgaTokenType";

	/** QName of the XSI type. */
	public final static QName TYPE_NAME = new QName(
			"urn:tiani-spirit:ts", TYPE_LOCAL_NAME,
			"ts");

	/**
	 * Each typed child is exposed as a single value, not a list; repeated entries live inside the
	 * list types.
	 */
	StateID getStateID();

	IsOptOut getIsOptOut();

	ServiceRestrictionList getServiceRestrictionList();

	ServiceOptOutList getServiceOptOutList();

	ServiceDeletionList getServiceDeletionList();

	ProviderRestrictionList getProviderRestrictionList();

	DocumentRestrictionList getDocumentRestrictionList();

	DocumentDeletionList getDocumentDeletionList();

	SignedDocumentList getSignedDocumentList();

	SignedDocData getSignedDocData();

	/**
	 * Setters matching the getters above, one per child type.
	 */
	void setStateID(StateID stateid);

	void setIsOptOut(IsOptOut isoptout);

	void setServiceRestrictionList(ServiceRestrictionList servicerestrictionlist);

	void setServiceOptOutList(ServiceOptOutList serviceoptoutlist);

	void setServiceDeletionList(ServiceDeletionList servicedeletionlist);

	void setProviderRestrictionList(ProviderRestrictionList providerrestrictionlist);

	void setDocumentRestrictionList(DocumentRestrictionList documentrestrictionlist);

	void setDocumentDeletionList(DocumentDeletionList documentdeletionlist);

	void setSignedDocumentList(SignedDocumentList signeddocumentslist);

	void setSignedDocData(SignedDocData signeddocdata);
}
