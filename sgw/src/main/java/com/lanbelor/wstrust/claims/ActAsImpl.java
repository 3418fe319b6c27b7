/*
 * Holds the single SecurityTokenReference child of an ActAs element and reports it as its only
 * child, so the marshaller writes it out.
 */
package com.lanbelor.wstrust.claims;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.ws.wssecurity.SecurityTokenReference;
import org.opensaml.xml.XMLObject;

/**
 * Concrete implementation of {@link ActAs}: a single SecurityTokenReference child.
 */
public class ActAsImpl extends AbstractSAMLObject implements ActAs {

	private SecurityTokenReference securityTokenReference;

	protected ActAsImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public void setSecurityTokenReference(SecurityTokenReference str) {
		// prepareForAssignment makes this object the new reference's parent, clears the old one's
		// parent and drops the cached DOM, so the next marshal reflects the change.
		securityTokenReference = prepareForAssignment(securityTokenReference, str);
	}

	public SecurityTokenReference getSecurityTokenReference() {
		return securityTokenReference;
	}

	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		// With no reference set, the list is empty and ActAs has no child content.
		if (securityTokenReference != null) {
			children.add(securityTokenReference);
		}
		return Collections.unmodifiableList(children);
	}
}
