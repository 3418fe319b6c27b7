/*
 * Stores a ConsentRetrieve's PatientID and SignedDocument, each both in a field and in one indexed
 * child list. The marshaller reads children from that list through getOrderedChildren. Each setter
 * swaps the old child for the new one in the list, so the list holds one entry per kind, placed in
 * the order the setters were last called.
 */
package com.lanbelor.wstrust.claims.tr;

import com.lanbelor.wstrust.claims.elgatoken.SignedDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ConsentRetrieveImpl extends AbstractSAMLObject implements ConsentRetrieve {

	// XML Objects
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	private AttributeMap unknownAttributes;
	private PatientID patientID;
	private SignedDocument signedDocument;
	
	protected ConsentRetrieveImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);

		unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		unknownAttributes = new AttributeMap(this);
	}

	/**
	 * Identity-based hash, as provided by Object.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	/**
	 * Returns a read-only copy of the child list. For example, setting the patient ID, then the
	 * signed document, then the patient ID again gives the order signed document, patient ID.
	 */
	public List<XMLObject> getOrderedChildren() {
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        
        children.addAll(unknownChildren);
        
        return Collections.unmodifiableList(children);
	}

	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	/**
	 * Returns the live list. Additions through it are marshalled, but the typed fields are not
	 * updated.
	 */
	public List<XMLObject> getUnknownXMLObjects() {
        return unknownChildren;
	}

	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
        return (List<XMLObject>) unknownChildren.subList(typeOrName);
	}
	
	@Override
	public void setPatientID(PatientID newPatientId) {
		// Keeps the old child so it can be removed from the list after the field has taken the new
		// value.
		PatientID oldPatientId = this.patientID;
		this.patientID = prepareForAssignment(this.patientID, newPatientId);
		if (oldPatientId != null) {
			this.unknownChildren.remove(oldPatientId);
		}
		// Adding after removal means a replaced child moves to the end of the marshalling order.
		this.unknownChildren.add(this.patientID);
	}

	@Override
	public PatientID getPatientID() {
		return patientID;
	}

	@Override
	public void setSignedDocument(SignedDocument newSignedDocument) {
		SignedDocument oldSignedDocument = this.signedDocument;
		this.signedDocument = prepareForAssignment(this.signedDocument, newSignedDocument);
		if (oldSignedDocument != null) {
			this.unknownChildren.remove(oldSignedDocument);
		}
		this.unknownChildren.add(this.signedDocument);
	}

	@Override
	public SignedDocument getSignedDocument() {
		return this.signedDocument;
	}
}
