/*
 * Holds one SignedDocument: an id, a creation time and a map of any further attributes, with no
 * child elements. The setters go through prepareForAssignment, so a changed value releases any
 * cached DOM.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;

/**
 * Concrete implementation of {@link SignedDocument}.
 */
public class SignedDocumentImpl extends AbstractSAMLObject implements SignedDocument {

	/** Unmarshalled attributes keyed by QName. */
	private AttributeMap unknownAttributes;

	private String id;

	private DateTime creationDateTime;

	protected SignedDocumentImpl(String namespaceURI, String elementLocalName,
			String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		unknownAttributes = new AttributeMap(this);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/** {@inheritDoc} */
	public List<XMLObject> getOrderedChildren() {
		// Always empty, since this element carries its data in attributes only.
		return Collections.unmodifiableList(new ArrayList<XMLObject>());
	}

	/** {@inheritDoc} */
	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	/** {@inheritDoc} */
	public void setId(String id) {
		// When the new id differs from the old one, prepareForAssignment drops the cached DOM
		// before returning the new value.
		this.id = prepareForAssignment(this.id, id);
	}

	/** {@inheritDoc} */
	public String getId() {
		return id;
	}

	/** {@inheritDoc} */
	public void setCreationDateTime(DateTime creationDateTime) {
		// Follows the same rule as setId; passing null clears the time.
		this.creationDateTime = prepareForAssignment(this.creationDateTime, creationDateTime);
	}

	/** {@inheritDoc} */
	public DateTime getCreationDateTime() {
		return creationDateTime;
	}
}
