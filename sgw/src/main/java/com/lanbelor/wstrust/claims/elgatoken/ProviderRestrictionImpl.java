/*
 * The concrete ProviderRestriction. It keeps the provider ID and day count as typed fields,
 * alongside an attribute map for other attributes and a child list. Setters go through OpenSAML's
 * prepareForAssignment, so a change to either value drops any cached DOM and forces the next
 * marshal to rebuild it.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ProviderRestrictionImpl extends AbstractSAMLObject implements ProviderRestriction {

	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	private AttributeMap unknownAttributes;

	// attributes
	private String providerid;

	/**
	 * This defaults to 0, not null. So getDays returns 0 until a setter runs, unless setDays(null)
	 * is called.
	 */
	private Integer days = 0;
	
	protected ProviderRestrictionImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// The list is built with this object as owner, so children added to it get this as their
		// parent.
		unknownChildren = new IndexedXMLObjectChildrenList(this);
		unknownAttributes = new AttributeMap(this);
	}

	/**
	 * Identity-based hash, as provided by Object.
	 */
	public int hashCode() {
		return super.hashCode();
	}
	
	public List<XMLObject> getOrderedChildren()
    {
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        children.addAll(unknownChildren);
        return Collections.unmodifiableList(children);
    }
    
    public AttributeMap getUnknownAttributes()
    {
        return unknownAttributes;
    }

    public void setProviderID(String name) {
    	// prepareForAssignment returns the new value. When it differs from the old one, it also
    	// releases the cached DOM of this object and its ancestors.
    	providerid = prepareForAssignment(providerid, name);
					
	}

    public void setDays(Integer days) {
    	// Passing null replaces the default 0 with null.
    	this.days = prepareForAssignment(this.days, days);
		
	}

	@Override
	public String getProviderID() {
		return providerid;
	}

	@Override
	public Integer getDays() {
		return days;
	}
}
