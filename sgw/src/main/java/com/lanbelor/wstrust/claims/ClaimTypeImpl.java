/*
 * Stores a claim's URI and data type, which the marshaller writes as attributes, and its one
 * ClaimValue, which is the only child element.
 */
package com.lanbelor.wstrust.claims;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;

/**
 * Concrete implementation of {@link ClaimType}.
 */
public class ClaimTypeImpl extends AbstractSAMLObject implements ClaimType {

	private String uri;

	private String dataType;

	private ClaimValue claimValue;

	protected ClaimTypeImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public void setUri(String uri) {
		// prepareForAssignment returns the new string and, when it differs from the old one, drops
		// the cached DOM so the next marshal writes the new value.
		this.uri = prepareForAssignment(this.uri, uri);
	}

	public String getUri() {
		return uri;
	}

	public void setDataType(String dataType) {
		this.dataType = prepareForAssignment(this.dataType, dataType);
	}

	public String getDataType() {
		return dataType;
	}

	public void setClaimValue(ClaimValue value) {
		claimValue = prepareForAssignment(claimValue, value);
	}

	public ClaimValue getClaimValue() {
		return claimValue;
	}

	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		// Without a value, the claim marshals as an element that has attributes only.
		if (claimValue != null) {
			children.add(claimValue);
		}
		return Collections.unmodifiableList(children);
	}
}
