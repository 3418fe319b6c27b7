/*
 * Holds the token element's children for the OpenSAML marshalling framework in two places: one
 * field per known child type for typed access, and one indexed child list, which is what gets
 * written out. The setters keep the two in step. Each removes the previous child from the list,
 * assigns the field, then appends the new child. As a result, the written order follows the most
 * recent setter calls. Children of other types live only in the list and are reached through
 * getUnknownXMLObjects.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

/**
 * Each typed child is kept in its own field and also in unknownChildren, and only unknownChildren
 * is used when the element is written out.
 */
public class ElgaTokenImpl extends AbstractSAMLObject implements ElgaToken
{
    /**
     * The list is created with this object as parent, so every child added to it gets this token
     * as its parent.
     */
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren = new IndexedXMLObjectChildrenList<>(this);
    /**
     * Created with this object as owner and handed out live by getUnknownAttributes; nothing in
     * this class writes to it.
     */
    private AttributeMap unknownAttributes = new AttributeMap(this);

    /**
     * Each field is null until its setter runs, and the object it holds is also an entry of
     * unknownChildren; change them only through the setters, or the field and the written output
     * will disagree.
     */
    private StateID stateID;
    private IsOptOut isOptOut;
    private ServiceRestrictionList serviceRestrictionList;
    private ServiceOptOutList serviceOptOutList;
    private ServiceDeletionList serviceDeletionList;
    private ProviderRestrictionList providerRestrictionList;
    private DocumentRestrictionList documentRestrictionList;
    private DocumentDeletionList documentDeletionList;
    private SignedDocumentList signedDocumentList;
    private SignedDocData signedDocData;

    protected ElgaTokenImpl(String namespaceURI, String elementLocalName, String namespacePrefix)
    {
        super(namespaceURI, elementLocalName, namespacePrefix);
    }

    @Override
    public int hashCode()
    {
        // Identity-based hash, as provided by Object.
        return super.hashCode();
    }

    /**
     * Typed children show up here only because their setters also add them to unknownChildren; the
     * order is the order in which the setters ran.
     */
    @Override
    public List<XMLObject> getOrderedChildren()
    {
        // Copying into a new list gives callers a snapshot: setter calls made after this returns
        // do not change a list already handed out.
        ArrayList<XMLObject> children = new ArrayList<>();
        children.addAll(unknownChildren);

        // Returns a copy that cannot be changed; new children must be added through the setters or
        // getUnknownXMLObjects.
        return Collections.unmodifiableList(children);
    }

    public AttributeMap getUnknownAttributes()
    {
        return unknownAttributes;
    }

    /**
     * Returns the live list. A child added here, even of a known type such as StateID, is written
     * out but not seen by the typed getters, which read only their fields.
     */
    public List<XMLObject> getUnknownXMLObjects()
    {
        return unknownChildren;
    }

    /**
     * Live view of the children indexed under qname, not a copy.
     */
    public List<XMLObject> getUnknownXMLObjects(QName qname)
    {
        // The cast narrows the wildcard type from subList; children set through the typed setters
        // are found here too, since they sit in the same indexed list.
        return (List<XMLObject>) unknownChildren.subList(qname);
    }

    /**
     * Getters return only the field and never search unknownChildren, so they give null for a type
     * that was never set through its setter.
     */
    @Override
    public StateID getStateID()
    {
        return this.stateID;
    }

    @Override
    public IsOptOut getIsOptOut()
    {
        return this.isOptOut;
    }

    @Override
    public ServiceRestrictionList getServiceRestrictionList()
    {
        return this.serviceRestrictionList;
    }

    @Override
    public ServiceOptOutList getServiceOptOutList()
    {
        return this.serviceOptOutList;
    }

    @Override
    public ServiceDeletionList getServiceDeletionList()
    {
        return this.serviceDeletionList;
    }

    @Override
    public ProviderRestrictionList getProviderRestrictionList()
    {
        return this.providerRestrictionList;
    }

    @Override
    public DocumentRestrictionList getDocumentRestrictionList()
    {
        return this.documentRestrictionList;
    }

    @Override
    public DocumentDeletionList getDocumentDeletionList()
    {
        return this.documentDeletionList;
    }

    @Override
    public SignedDocumentList getSignedDocumentList()
    {
        return this.signedDocumentList;
    }

    @Override
    public SignedDocData getSignedDocData()
    {
        return this.signedDocData;
    }

    @Override
    public void setStateID(StateID sID)
    {
        // prepareForAssignment makes this token the new child's parent and drops the cached DOM,
        // so the next marshal rebuilds it.
        this.unknownChildren.remove(this.stateID);
        // The remove above must run while the field still holds the old child; after this
        // assignment the old child could no longer be found and would stay in the output.
        this.stateID = prepareForAssignment(this.stateID, sID);
        // Add appends, so replacing a child moves it to the end: setting StateID, then IsOptOut,
        // then StateID again writes IsOptOut before StateID.
        this.unknownChildren.add(this.stateID);
    }

    @Override
    public void setIsOptOut(IsOptOut is)
    {
        // Same remove, assign, add order as setStateID; every setter below repeats it for its own
        // field only.
        this.unknownChildren.remove(this.isOptOut);
        this.isOptOut = prepareForAssignment(this.isOptOut, is);
        this.unknownChildren.add(this.isOptOut);
    }

    @Override
    public void setServiceRestrictionList(ServiceRestrictionList list)
    {
        this.unknownChildren.remove(this.serviceRestrictionList);
        this.serviceRestrictionList = prepareForAssignment(this.serviceRestrictionList, list);
        this.unknownChildren.add(this.serviceRestrictionList);
    }

    @Override
    public void setServiceOptOutList(ServiceOptOutList list)
    {
        this.unknownChildren.remove(this.serviceOptOutList);
        this.serviceOptOutList = prepareForAssignment(this.serviceOptOutList, list);
        this.unknownChildren.add(this.serviceOptOutList);
    }

    @Override
    public void setServiceDeletionList(ServiceDeletionList list)
    {
        this.unknownChildren.remove(this.serviceDeletionList);
        this.serviceDeletionList = prepareForAssignment(this.serviceDeletionList, list);
        this.unknownChildren.add(this.serviceDeletionList);
    }

    @Override
    public void setProviderRestrictionList(ProviderRestrictionList list)
    {
        this.unknownChildren.remove(this.providerRestrictionList);
        this.providerRestrictionList = prepareForAssignment(this.providerRestrictionList, list);
        this.unknownChildren.add(this.providerRestrictionList);
    }

    @Override
    public void setDocumentRestrictionList(DocumentRestrictionList list)
    {
        this.unknownChildren.remove(this.documentRestrictionList);
        this.documentRestrictionList = prepareForAssignment(this.documentRestrictionList, list);
        this.unknownChildren.add(this.documentRestrictionList);
    }

    @Override
    public void setDocumentDeletionList(DocumentDeletionList list)
    {
        this.unknownChildren.remove(this.documentDeletionList);
        this.documentDeletionList = prepareForAssignment(this.documentDeletionList, list);
        this.unknownChildren.add(this.documentDeletionList);
    }

    @Override
    public void setSignedDocumentList(SignedDocumentList list)
    {
        this.unknownChildren.remove(this.signedDocumentList);
        // Each setter touches only its own field's entry, so unknown children and other typed
        // children keep their relative positions.
        this.signedDocumentList = prepareForAssignment(this.signedDocumentList, list);
        this.unknownChildren.add(this.signedDocumentList);
    }

    @Override
    public void setSignedDocData(SignedDocData data)
    {
        this.unknownChildren.remove(this.signedDocData);
        this.signedDocData = prepareForAssignment(this.signedDocData, data);
        this.unknownChildren.add(this.signedDocData);
    }
}
