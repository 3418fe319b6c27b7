package com.lanbelor.wstrust.claims.policies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class GeneratedPoliciesImpl extends AbstractSAMLObject implements
		GeneratedPolicies {
	
	
    /** List of all "unknown" child elements. */
    private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

    /** Map of namespace qualified attributes. */
    private AttributeMap unknownAttributes;

    /**
     * Constructor.
     * 
     * @param namespaceURI
     *            the namespace the element is in
     * @param elementLocalName
     *            the local name of the XML element this Object represents
     * @param namespacePrefix
     *            the prefix for the given namespace
     */
    protected GeneratedPoliciesImpl(String namespaceURI,
    		String elementLocalName, String namespacePrefix) {
        super(namespaceURI, elementLocalName, namespacePrefix);
        // Both collections are owned by this object, so children added to the list get this object
        // as their parent.
        unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
        unknownAttributes = new AttributeMap(this);
     
    }

    /**
     * Identity-based hash code.
     * 
     * @return hashcode
     */
    public int hashCode() {
        return System.identityHashCode(this);
    }

    /**
     * Children are marshalled in insertion order. The returned copy is read-only, so additions
     * must go through getUnknownXMLObjects.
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
	 * Returns the live list: whatever is added here is marshalled as a child.
	 */
	public List<XMLObject> getUnknownXMLObjects() {
		return unknownChildren;
		
	}

	/**
	 * Filters the children by element name or xsi:type.
	 */
	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
		return (List<XMLObject>) unknownChildren.subList(typeOrName);
	    
	}
}
