/*
 * Sender or receiver device: set-only class and determiner codes, identifiers, and the agent role
 * as a wildcard JAXBElement.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Device of a sender or receiver.
 */
public interface Device {
	void setClassCode(EntityClassDevice value);
	void setDeterminerCode(String value);
	List<II> getId();
	JAXBElement<?> getAsAgent();
}
