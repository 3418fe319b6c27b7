/*
 * Models a TR element whose children are all kept in one ordered list, while typed fields point at
 * the recognised ones. Each setter swaps its field and re-appends the value to that list.
 * getOrderedChildren snapshots the list for marshalling, and TRMarshaller reads the
 * unknown-attribute map to write attributes.
 */
package com.lanbelor.wstrust.claims.tr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class TRImpl extends AbstractSAMLObject implements TR
{
	
	/**
	 * Single store for every child element, typed or not; getOrderedChildren copies it, so this
	 * list alone decides which children are marshalled and in what order.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

    /** Map of unknown attributes. */
    private AttributeMap unknownAttributes;
    
    /**
     * Typed views of children that are also held in unknownChildren; each stays null until its
     * setter runs.
     */
    private IdentMethod identMethod;
    private ProviderOID providerOID;
    private ProviderDelegatedOID providerDelegatedOID;
    private PatientID patientID;
    private TRDate trDate;
    private TRType trType;
    private TRStatus trStatus;
    private TRID trid;
	
	protected TRImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// Passing this as owner makes the list parent each added child to this element.
		this.unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		this.unknownAttributes = new AttributeMap(this);

	}
	@Override
	public int hashCode() {
		// Uses the identity-based hash code inherited from the superclass.
		return super.hashCode();
	}
	@Override
	public List<XMLObject> getOrderedChildren() {
		// A read-only snapshot, so later setter calls do not change a list already returned.
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);
		return Collections.unmodifiableList(children);
	}
	@Override
	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}
	@Override
	public List<XMLObject> getUnknownXMLObjects() {
		// The live list: items added here are marshalled but never reach the typed fields, so
		// adding a PatientID this way leaves getPatientID() returning the old value.
		return unknownChildren;
	}
	@Override
	public List<XMLObject> getUnknownXMLObjects(QName elementName) {
		// Only the children indexed under that element name.
		return (List<XMLObject>) unknownChildren.subList(elementName);

	}
	@Override
	public void setIdentMethod(IdentMethod method) {
		// Every setter repeats these steps: remove the old child, let prepareForAssignment swap
		// the field and update parent links, then append. Appending moves a replaced value to the
		// end, so setting IdentMethod, then PatientID, then IdentMethod again gives the order
		// PatientID, IdentMethod.
		if (this.identMethod != null) this.unknownChildren.remove(this.identMethod);
		this.identMethod = prepareForAssignment(this.identMethod, method);
		this.unknownChildren.add(this.identMethod);		
	}
	@Override
	public void setProviderOID(ProviderOID provider) {
		if (this.providerOID != null) this.unknownChildren.remove(this.providerOID);
		this.providerOID = prepareForAssignment(this.providerOID, provider);
		this.unknownChildren.add(this.providerOID);		
	}
	@Override
	public void setProviderDelegatedOID(ProviderDelegatedOID providerDelegatedOID) {
		if (this.providerDelegatedOID != null) this.unknownChildren.remove(this.providerDelegatedOID);
		this.providerDelegatedOID = prepareForAssignment(this.providerDelegatedOID, providerDelegatedOID);
		this.unknownChildren.add(this.providerDelegatedOID);
		
	}

	@Override
	public void setPatientID(PatientID newPatientId) {
		if (this.patientID != null) this.unknownChildren.remove(this.patientID);
		this.patientID = prepareForAssignment(this.patientID, newPatientId);
		this.unknownChildren.add(this.patientID);
		
		
	}
	@Override
	public void setTRID(TRID date) {
		if (this.trid != null) this.unknownChildren.remove(this.trid);
		this.trid = prepareForAssignment(this.trid, date);
		this.unknownChildren.add(this.trid);
		
	}
	@Override
	public void setTRDate(TRDate date) {
		if (this.trDate != null) this.unknownChildren.remove(this.trDate);
		this.trDate = prepareForAssignment(this.trDate, date);
		this.unknownChildren.add(this.trDate);
		
	}
	@Override
	public void setTRType(TRType type) {
		if (this.trType != null) this.unknownChildren.remove(this.trType);
		this.trType = prepareForAssignment(this.trType, type);
		this.unknownChildren.add(this.trType);

	}
	@Override
	public void setTRStatus(TRStatus status) {
		if (this.trStatus != null) this.unknownChildren.remove(this.trStatus);
		this.trStatus = prepareForAssignment(this.trStatus, status);
		this.unknownChildren.add(this.trStatus);

	}
	@Override
	public IdentMethod getIdentMethod() {
		return this.identMethod;
	}
	@Override
	public ProviderOID getProviderOID() {
		return this.providerOID;
	}
	@Override
	public ProviderDelegatedOID getProviderDelegatorOID() {
		return this.providerDelegatedOID;
	}
	@Override
	public PatientID getPatientID() {
		return this.patientID;
	}
	@Override
	public TRDate getTRDate() {
		return this.trDate;
	}
	@Override
	public TRType getTRType() {
		return this.trType;
	}
	@Override
	public TRStatus getTRStatus() {
		return this.trStatus;
	}
	@Override
	public TRID getTRID() {
		return this.trid;
	}

}
