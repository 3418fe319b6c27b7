package com.lanbelor.wstrust.claims.tr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

/**
 * XMLObject for a PolicyId element. id and returnHistory are kept in fields, and every other
 * attribute goes to the unknown attribute map.
 */
public class PolicyIdImpl extends AbstractSAMLObject implements PolicyId {

    /** Unknown child elements. */
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

    /** Unknown attributes. */
    private AttributeMap unknownAttributes;

    private String id;
    private boolean returnHistory;


    /**
     * Constructor.
     * 
     * @param namespaceURI the namespace the element is in
     * @param elementLocalName the local name of the XML element this Object represents
     * @param namespacePrefix the prefix for the given namespace
     */
    protected PolicyIdImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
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
        // Only unknown children are listed, because id and returnHistory are attributes rather
        // than child elements.
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();

        children.addAll(unknownChildren);

        return Collections.unmodifiableList(children);
    }

    /** {@inheritDoc} */
    public AttributeMap getUnknownAttributes() {
        return unknownAttributes;
    }

    /** {@inheritDoc} */
    public void setId(String id) {
        // prepareForAssignment releases the cached DOM of this element and its parents when the
        // value changes, so the next marshal picks it up.
        this.id = prepareForAssignment(this.id, id);
    }

    /** {@inheritDoc} */
    public String getId()  {
        return this.id;
    }

    /** {@inheritDoc} */
    public void setReturnHistory(boolean returnHistory) {
        // The flag goes through its string form so prepareForAssignment can compare the old and
        // new values, e.g. "false" against "true".
        this.returnHistory = (new Boolean(prepareForAssignment((new Boolean(this.returnHistory)).toString(), (new Boolean(returnHistory)).toString()))).booleanValue();
    }
    
    /** {@inheritDoc} */
    public boolean isReturnHistory()
    {
        return this.returnHistory;
    }
}
