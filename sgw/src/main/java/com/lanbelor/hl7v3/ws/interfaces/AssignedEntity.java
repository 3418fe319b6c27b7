/*
 * Assigned entity role: a set-only class code, identifiers, and person and organization as
 * wildcard JAXBElements.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Assigned entity role.
 */
public interface AssignedEntity {
	void setClassCode(String value);
	List<II> getId();
	JAXBElement<?> getAssignedPerson();
	JAXBElement<?> getAssignedOrganization();
}
