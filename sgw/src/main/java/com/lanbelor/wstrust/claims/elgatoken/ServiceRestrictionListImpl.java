/*
 * Holds a ServiceRestrictionList as a live list of child XML objects plus a map of attributes,
 * both bound to this object. ServiceRestrictionListUnmarshaller fills them through the getters.
 * ServiceRestrictionListMarshaller writes the attributes, and the children are written from
 * getOrderedChildren.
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

/**
 * Concrete implementation of {@link ServiceRestrictionList}.
 */
public class ServiceRestrictionListImpl extends AbstractSAMLObject implements ServiceRestrictionList {

	/** Unknown Child XML Objects */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

	/** Unmarshalled attributes keyed by QName. */
	private AttributeMap unknownAttributes;

	protected ServiceRestrictionListImpl(String namespaceURI, String elementLocalName,
			String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// With this as owner, each child added to the list gets this object as its parent.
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
		// This is a snapshot, so later additions to unknownChildren do not show in it. It is also
		// read-only, so new children must be added through getUnknownXMLObjects.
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
	@SuppressWarnings("unchecked")
	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
		// Returns the live children that match the given element name or schema type. The cast
		// only widens the library's wildcard list type.
		return (List<XMLObject>) unknownChildren.subList(typeOrName);
	}
}
