/*
 * Stores a ConsentQuery's children and extension attributes. Each typed child is kept both in its
 * own field and in one indexed child list. getOrderedChildren copies that list, so children are
 * marshalled in the order their setters were last called. Each setter first removes the previous
 * child of its kind, which keeps a single entry per kind.
 */
package com.lanbelor.wstrust.claims.tr;

import com.lanbelor.wstrust.claims.elgatoken.StateID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ConsentQueryImpl extends AbstractSAMLObject implements ConsentQuery {

	// XML Objects
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	/**
	 * Extension attributes; the marshaller writes these onto the DOM element.
	 */
	private AttributeMap unknownAttributes;
	private StateID statusID;
	private PatientID patientID;
	private ReturnConsentData returnConsentData;
	private ReturnSignedDoc returnSignedDoc;
	
	protected ConsentQueryImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);

		// Created with this object as owner, so children added to the list are attached to it as
		// their parent.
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
	 * Returns a read-only snapshot of the child list. For example, calling setStatusID, then
	 * setPatientID, then setStatusID again yields the patient ID followed by the status ID,
	 * because re-setting moves that child to the end.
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
	 * Returns the live list. Children added through it are marshalled, but the typed fields are
	 * not updated.
	 */
	public List<XMLObject> getUnknownXMLObjects() {
        return unknownChildren;
	}

	/**
	 * Selects the children whose element name or schema type equals the given QName.
	 */
	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
        return (List<XMLObject>) unknownChildren.subList(typeOrName);
	}
	
	public void setStatusID(StateID newStatusID) {
		// Removing the old child before adding the new one stops both from being marshalled.
		if (this.statusID != null) this.unknownChildren.remove(this.statusID);
		// prepareForAssignment attaches the new child to this object and releases the cached DOM
		// when the value changes.
		this.statusID = prepareForAssignment(this.statusID, newStatusID);
		this.unknownChildren.add(this.statusID);
	}

	public StateID getStatusID() {
		return statusID;
	}

	public void setPatientID(PatientID newPatientId) {
		if (this.patientID != null) this.unknownChildren.remove(this.patientID);
		this.patientID = prepareForAssignment(this.patientID, newPatientId);
		this.unknownChildren.add(this.patientID);
	}

	public PatientID getPatientID() {
		return patientID;
	}

	public void setReturnConsentData(ReturnConsentData newReturnConsentData) {
		if (this.returnConsentData != null) this.unknownChildren.remove(this.returnConsentData);
		this.returnConsentData = prepareForAssignment(this.returnConsentData, newReturnConsentData);
		this.unknownChildren.add(this.returnConsentData);
	}

	public void setReturnSignedDoc(ReturnSignedDoc newReturnSignedDoc) {
		if (this.returnSignedDoc != null) this.unknownChildren.remove(this.returnSignedDoc);
		this.returnSignedDoc = prepareForAssignment(this.returnSignedDoc, newReturnSignedDoc);
		this.unknownChildren.add(this.returnSignedDoc);
	}

	public ReturnConsentData getReturnConsentData() {
		return returnConsentData;
	}

	public ReturnSignedDoc getReturnSignedDoc() {
		return returnSignedDoc;
	}
}
