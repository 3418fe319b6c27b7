/*
 * Holds a DocumentDeletionList element: open attributes in an AttributeMap and child elements in
 * an indexed list. The list unmarshaller fills that list with DocumentDeletion entries, and
 * getOrderedChildren hands them back to marshalling in insertion order.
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

 public class DocumentDeletionListImpl extends AbstractSAMLObject implements
		DocumentDeletionList {

	/** Unknown Child XML Objects */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

	/** Unmarshalled attributes keyed by QName. */
	private AttributeMap unknownAttributes;

	/**
	 * Constructor
	 * 
	 * @param namespaceURI
	 * @param elementLocalName
	 * @param namespacePrefix
	 */
	protected DocumentDeletionListImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// The indexed list records each child by element name and xsi:type, which makes the QName
		// lookup in getUnknownXMLObjects(QName) possible.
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

		// The copy is read-only, so children must be added or removed through
		// getUnknownXMLObjects.
		return Collections.unmodifiableList(children);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public List<XMLObject> getUnknownXMLObjects() {
		// Returns the live list itself, so anything added here becomes a child of this element and
		// is marshalled with it.
		return unknownChildren;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
		// Returns a view of the children whose element name or xsi:type equals typeOrName.
		return (List<XMLObject>) unknownChildren.subList(typeOrName);
	}

}
