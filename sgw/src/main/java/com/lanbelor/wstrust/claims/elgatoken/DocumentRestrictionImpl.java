/*
 * Holds one DocumentRestriction element: an optional id plus a map of any other attributes. The
 * DocumentRestriction unmarshaller fills these, the matching marshaller writes them back, and
 * getOrderedChildren supplies child elements to the framework.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

 public class DocumentRestrictionImpl extends AbstractSAMLObject implements
		DocumentRestriction {

	/** Unknown Child XML Objects */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

	/** Unmarshalled attributes keyed by QName. */
	private AttributeMap unknownAttributes;

	/**
	 * Stays null when the element had no id attribute; the marshaller then writes none.
	 */
	private String id;

	/**
	 * Constructor
	 * 
	 * @param namespaceURI
	 * @param elementLocalName
	 * @param namespacePrefix
	 */
	protected DocumentRestrictionImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// Owned by this object, so added children are parented to this element.
		unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		unknownAttributes = new AttributeMap(this);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();

		children.addAll(unknownChildren);

		// Read-only copy: changes made through the returned list cannot reach the live children.
		return Collections.unmodifiableList(children);
	}

	/** {@inheritDoc} */
	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	/** {@inheritDoc} */
	public void setId(String id) {
		// prepareForAssignment releases any cached DOM when the value changes, so the next
		// marshalling reflects the new id instead of old XML.
		this.id = prepareForAssignment(this.id, id);
	}

	/** {@inheritDoc} */
	public String getId() {
		return id;
	}

}
