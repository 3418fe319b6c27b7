/*
 * A mutable holder for the parsed parts of a token: a state ID, an opt-out flag, a raw
 * signed-document string, and seven lists of per-kind container objects. The lists start empty, so
 * a fresh container can be filled by appending to what the getters return, without any setter
 * calls. Each getter returns the live list rather than a copy, so callers that edit a returned
 * list change this container's state. The setters swap in a whole new list, and they also accept
 * null.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.LinkedList;

/**
 * Holds the parts of an ElgaToken
 */
public class ElgaTokenContainer
{
    private String stateID;

    /**
     * This is a boxed Boolean with no default, so it can hold three states: true, false, or null
     * when no flag was ever set.
     */
    private Boolean isOptOut;

    /**
     * Every list field starts as an empty LinkedList, so getters return an empty list rather than
     * null until a setter puts null in its place.
     */
    private LinkedList<SignedDocumentContainer> signedDocuments = new LinkedList<>();

    private LinkedList<ServiceRestrictionContainer> serviceRestrictions = new LinkedList<>();

    private LinkedList<ServiceOptOutContainer> serviceOptOuts = new LinkedList<>();

    private LinkedList<ServiceDeletionContainer> serviceDeletions = new LinkedList<>();

    private LinkedList<ProviderRestrictionContainer> providerRestrictions = new LinkedList<>();

    private LinkedList<DocumentRestrictionContainer> documentRestrictions = new LinkedList<>();

    private LinkedList<DocumentDeletionContainer> documentDeletions = new LinkedList<>();

    private String signedDocData;

    public String getStateID()
    {
        return this.stateID;
    }

    public void setStateID(String stateID)
    {
        this.stateID = stateID;
    }

    public Boolean isOptOut()
    {
        // This can return null. Unboxing the result into a boolean without a check throws
        // NullPointerException in that case.
        return this.isOptOut;
    }

    public void setOptOut(Boolean isOptOut)
    {
        this.isOptOut = isOptOut;
    }

    public LinkedList<SignedDocumentContainer> getSignedDocuments()
    {
        return this.signedDocuments;
    }

    public void setSignedDocuments(LinkedList<SignedDocumentContainer> signedDocuments)
    {
        // This stores the caller's list itself, so later edits through either reference are seen
        // by both.
        this.signedDocuments = signedDocuments;
    }

    public LinkedList<ServiceRestrictionContainer> getServiceRestrictions()
    {
        return this.serviceRestrictions;
    }

    public void setServiceRestrictions(LinkedList<ServiceRestrictionContainer> serviceRestrictions)
    {
        this.serviceRestrictions = serviceRestrictions;
    }

    public LinkedList<ServiceOptOutContainer> getServiceOptOuts()
    {
        return this.serviceOptOuts;
    }

    public void setServiceOptOuts(LinkedList<ServiceOptOutContainer> serviceOptOuts)
    {
        this.serviceOptOuts = serviceOptOuts;
    }

    public LinkedList<ServiceDeletionContainer> getServiceDeletions()
    {
        return this.serviceDeletions;
    }

    public void setServiceDeletions(LinkedList<ServiceDeletionContainer> serviceDeletions)
    {
        this.serviceDeletions = serviceDeletions;
    }

    public LinkedList<ProviderRestrictionContainer> getProviderRestrictions()
    {
        return this.providerRestrictions;
    }

    public void setProviderRestrictions(LinkedList<ProviderRestrictionContainer> providerRestrictions)
    {
        this.providerRestrictions = providerRestrictions;
    }

    public LinkedList<DocumentRestrictionContainer> getDocumentRestrictions()
    {
        return this.documentRestrictions;
    }

    public void setDocumentRestrictions(LinkedList<DocumentRestrictionContainer> documentRestrictions)
    {
        this.documentRestrictions = documentRestrictions;
    }

    public LinkedList<DocumentDeletionContainer> getDocumentDeletions()
    {
        return this.documentDeletions;
    }

    public void setDocumentDeletions(LinkedList<DocumentDeletionContainer> documentDeletions)
    {
        this.documentDeletions = documentDeletions;
    }

    public String getSignedDocData()
    {
        return this.signedDocData;
    }

    public void setSignedDocData(String signedDocData)
    {
        this.signedDocData = signedDocData;
    }
}
