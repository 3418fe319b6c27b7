/*
 * Assigned device role with a set-only class code and its list of II identifiers.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Assigned device role.
 */
public interface AssignedDevice {
	void setClassCode(String value);
	List<II> getId();
}
