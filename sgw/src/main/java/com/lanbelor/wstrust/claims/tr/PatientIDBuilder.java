/*
 * Creates PatientIDImpl objects. The no-argument form uses PatientID's default element name, and
 * the other form takes an explicit namespace, local name and prefix.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PatientIDBuilder extends AbstractSAMLObjectBuilder<PatientID> {

	public PatientIDBuilder() {
		super();
	}

	@Override
	public PatientID buildObject() {
		return buildObject(PatientID.DEFAULT_ELEMENT_NAME);
	}

	@Override
	public PatientID buildObject(String namespaceURI, String localName,
			String namespacePrefix) {
		return new PatientIDImpl(namespaceURI, localName, namespacePrefix);
	}

}
