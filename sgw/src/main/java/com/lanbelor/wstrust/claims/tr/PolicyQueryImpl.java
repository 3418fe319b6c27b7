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
 * Concrete implementation of {@link PolicyQuery}.
 */
public class PolicyQueryImpl extends AbstractSAMLObject implements PolicyQuery {

    /** Unknown child elements. */
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

    /** Unknown attributes. */
    private AttributeMap unknownAttributes;
    
    /**
     * Typed references to the three known children. Each one is also appended to unknownChildren,
     * and that list is what getOrderedChildren exposes.
     */
    private PolicySetIdList objPolicySetIdList;
    private PolicyIdList objPolicyIdList;
    private ReturnAll objReturnAll;

    /**
     * Constructor.
     * 
     * @param namespaceURI the namespace the element is in
     * @param elementLocalName the local name of the XML element this Object represents
     * @param namespacePrefix the prefix for the given namespace
     */
    protected PolicyQueryImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);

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
        // Read-only snapshot. Children appear in the order the setters were called, not in a fixed
        // schema order.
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
        return unknownChildren;
    }

    /** {@inheritDoc} */
    public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
        // Filters the children by element name or xsi:type. The cast only narrows the generic
        // type.
        return (List<XMLObject>) unknownChildren.subList(typeOrName);
    }
    
    /** {@inheritDoc} */
    public void setReturnAll(ReturnAll returnAll) {
        // prepareForAssignment sets this element as the new child's parent and releases the cached
        // DOM when the value changes.
        this.unknownChildren.remove(this.objReturnAll);
        this.objReturnAll = prepareForAssignment(this.objReturnAll, returnAll);
        // The previous child is removed above, so only the current one is in the ordered
        // children.
        this.unknownChildren.add(this.objReturnAll);
    }

    /** {@inheritDoc} */
    public ReturnAll isReturnAll() {
        return this.objReturnAll ;
    }

    /** {@inheritDoc} */
    public void setPolicySetIdList(PolicySetIdList policySetIdList) {
    	// Same pattern as setReturnAll: the previous child is removed from unknownChildren first.
    	this.unknownChildren.remove(this.objPolicySetIdList);
    	this.objPolicySetIdList = prepareForAssignment(this.objPolicySetIdList, policySetIdList);
    	this.unknownChildren.add(this.objPolicySetIdList);
    }
    
    /** {@inheritDoc} */
    public PolicySetIdList getPolicySetIdList() {
        return this.objPolicySetIdList ;
    }
    
    /** {@inheritDoc} */
    public void setPolicyIdList(PolicyIdList policyIdList)
    {
    	// Same pattern as setReturnAll: the previous child is removed from unknownChildren first.
    	this.unknownChildren.remove(this.objPolicyIdList);
    	this.objPolicyIdList = prepareForAssignment(this.objPolicyIdList, policyIdList);
    	this.unknownChildren.add(this.objPolicyIdList);
    }

    /** {@inheritDoc} */
    public PolicyIdList getPolicyIdList()
    {
        return this.objPolicyIdList ;
    }
}
