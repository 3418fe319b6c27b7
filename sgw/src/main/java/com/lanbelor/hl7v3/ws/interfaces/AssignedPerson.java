/*
 * Assigned person role with a set-only class code, identifiers and the played person as a wildcard
 * JAXBElement.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Assigned person role.
 */
public interface AssignedPerson {
	void setClassCode(String value);
	List<II> getId();
	JAXBElement<?> getAssignedPerson();
}
