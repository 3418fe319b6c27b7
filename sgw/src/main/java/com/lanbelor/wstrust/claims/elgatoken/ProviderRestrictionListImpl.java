/*
 * The concrete ProviderRestrictionList. Its only state is one owned child list and one attribute
 * map, both created with this as parent. The unmarshaller appends ProviderRestriction children to
 * the live child list. getOrderedChildren hands marshalling and tree walks a read-only snapshot of
 * those same children, in the order they were added.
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

public class ProviderRestrictionListImpl extends AbstractSAMLObject implements ProviderRestrictionList {

	/**
	 * This owned list sets each added child's parent to this object. A child that already has a
	 * different parent is rejected by OpenSAML.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
	private AttributeMap unknownAttributes = new AttributeMap(this);
	
	protected ProviderRestrictionListImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
	
	public int hashCode() {
		return super.hashCode();
	}
	
	public List<XMLObject> getOrderedChildren()
    {
        // Copying into a new list means the returned read-only view does not change when the child
        // list later changes.
        ArrayList<XMLObject> children = new ArrayList<XMLObject>();
        children.addAll(unknownChildren);
        return Collections.unmodifiableList(children);
    }
	
	public AttributeMap getUnknownAttributes()
    {
        return unknownAttributes;
    }
	
	/**
	 * This returns the live list, so adding to it, as the unmarshaller does, changes this object's
	 * children directly.
	 */
	public List<XMLObject> getUnknownXMLObjects()
    {
        return unknownChildren;
    }
	
	   public List<XMLObject> getUnknownXMLObjects(QName qname)
	    {
	        // This returns a view of only those children whose element QName or xsi:type equals
	        // qname. It is empty when none match.
	        return (List<XMLObject>) unknownChildren.subList(qname);
	    }
}
