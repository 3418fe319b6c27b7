/*
 * Mutable holder pairing an OpenSAML assertion object with a DOM element and an identifier string,
 * with no link kept between the three.
 */
package com.lanbelor.security.soap.wsse11;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * Data structure controlling 
 * the SAML ASSERTION objects 
 * produced by OpenSAML
 *
 */
public class SAMLAssertionDataStructure {

	/**
	 * Each setter stores the given reference as is, with no null check or copy, so callers see
	 * later changes made to the object.
	 */
	private Assertion assertion;
	private Element assertionElement;
	private String ID;

	public Assertion getAssertion() {
		return assertion;
	}

	public void setAssertion(Assertion assertion) {
		this.assertion = assertion;
	}

	public Element getAssertionElement() {
		return assertionElement;
	}

	public void setAssertionElement(Element assertionElement) {
		this.assertionElement = assertionElement;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

}
