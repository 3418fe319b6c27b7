/*
 * Holds a PatientID's text value using inherited string support, and adds no state of its own.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringImpl;

public class PatientIDImpl extends XSStringImpl implements PatientID {

	protected PatientIDImpl(String namespaceURI, String elementLocalName,
			String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
