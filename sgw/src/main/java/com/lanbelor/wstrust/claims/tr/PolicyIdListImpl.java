package com.lanbelor.wstrust.claims.tr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

/**
 * Concrete implementation of {@link PolicyIdList}.
 */
public class PolicyIdListImpl extends AbstractSAMLObject implements PolicyIdList {

    /** Unknown child elements. */
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

    /** Unknown attributes. */
    private AttributeMap unknownAttributes;


    /**
     * Constructor.
     * 
     * @param namespaceURI the namespace the element is in
     * @param elementLocalName the local name of the XML element this Object represents
     * @param namespacePrefix the prefix for the given namespace
     */
    protected PolicyIdListImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);

        // Both collections take this object as owner, so the children and attributes added to them
        // belong to this element.
        unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
        unknownAttributes = new AttributeMap(this);
    }

    /**
     * Identity-based hash, as provided by Object.
     */
    public int hashCode() {
        return super.hashCode();
    }

    /** {@inheritDoc} */
    public List<XMLObject> getOrderedChildren() {
        // Builds a read-only snapshot. Adding to it fails, and later changes to unknownChildren do
        // not show in it.
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();

        children.addAll(unknownChildren);

        return Collections.unmodifiableList(children);
    }

    /** {@inheritDoc} */
    public AttributeMap getUnknownAttributes() {
        return unknownAttributes;
    }

    /** {@inheritDoc} */
    public List<XMLObject> getUnknownXMLObjects() {
        // Returns the live list, so callers add child elements here directly, as the unmarshaller
        // does.
        return unknownChildren;
    }

    /** {@inheritDoc} */
    public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
        // Filters the children by element name or xsi:type. The cast only narrows the generic
        // type.
        return (List<XMLObject>) unknownChildren.subList(typeOrName);
    }
}
