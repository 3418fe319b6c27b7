/*
 * Turns each parsed child of the token element into a call on ElgaToken. A child of a known type
 * goes to its setter, which stores it in a typed field and appends it to the child list; any other
 * child is appended to that list directly. Attribute processing only prints the token's class
 * name. The OpenSAML superclass drives both methods during unmarshalling, calling
 * processChildElement once per child.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

public class ElgaTokenUnmarshaller extends AbstractWSTrustObjectUnmarshaller
{

    /**
     * Attributes on the token element are not stored, so unknownAttributes stays empty after
     * unmarshalling.
     */
    protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException
    {
        // The attribute argument is not read; each attribute just prints the token's class name to
        // standard output.
        System.out.println(xmlObject.getClass().getName());
    }

    protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException
    {
        // These are separate ifs, not else-ifs: a child that implements several of these types is
        // passed to every matching setter.
        ElgaToken tr = (ElgaToken)parentXMLObject;
        // The cast above throws ClassCastException when the parent is not an ElgaToken. A repeated
        // child type keeps only its last occurrence: two StateID children give two setStateID
        // calls, and the second removes the first from the child list.
        if (childXMLObject instanceof StateID) {
            tr.setStateID((StateID)childXMLObject);
        }
        if (childXMLObject instanceof IsOptOut) {
            tr.setIsOptOut((IsOptOut)childXMLObject);
        }
        if (childXMLObject instanceof ServiceRestrictionList) {
            tr.setServiceRestrictionList((ServiceRestrictionList) childXMLObject);
        }
        if (childXMLObject instanceof ServiceOptOutList) {
            tr.setServiceOptOutList((ServiceOptOutList) childXMLObject);
        }
        if (childXMLObject instanceof ServiceDeletionList) {
            tr.setServiceDeletionList((ServiceDeletionList) childXMLObject);
        }
        if (childXMLObject instanceof ProviderRestrictionList) {
            tr.setProviderRestrictionList((ProviderRestrictionList) childXMLObject);
        }
        if (childXMLObject instanceof DocumentRestrictionList) {
            tr.setDocumentRestrictionList((DocumentRestrictionList) childXMLObject);
        }
        if (childXMLObject instanceof DocumentDeletionList) {
            tr.setDocumentDeletionList((DocumentDeletionList) childXMLObject);
        }
        if (childXMLObject instanceof SignedDocumentList) {
            tr.setSignedDocumentList((SignedDocumentList) childXMLObject);
        }
        if (childXMLObject instanceof SignedDocData) {
            tr.setSignedDocData((SignedDocData) childXMLObject);
        }
        // This is the only line that keeps unrecognised children. Recognised children were already
        // stored by their setter, so they are skipped here.
        if (!(childXMLObject instanceof StateID || childXMLObject instanceof IsOptOut
                || childXMLObject instanceof ServiceRestrictionList || childXMLObject instanceof ServiceOptOutList
                || childXMLObject instanceof ServiceDeletionList || childXMLObject instanceof ProviderRestrictionList
                || childXMLObject instanceof DocumentRestrictionList || childXMLObject instanceof DocumentDeletionList
                || childXMLObject instanceof SignedDocumentList || childXMLObject instanceof SignedDocData)) {
            // Adding through the live list makes the token the child's parent and appends it, so
            // unknown children are written back in reading order among the typed ones.
            tr.getUnknownXMLObjects().add(childXMLObject);
        }
    }
}
