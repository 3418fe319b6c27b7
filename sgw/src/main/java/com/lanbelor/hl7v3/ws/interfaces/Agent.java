/*
 * Agent role of a device: string class codes and the represented organization as a wildcard
 * JAXBElement.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Agent role of a device.
 */
public interface Agent {
	List<String> getClassCode();
	JAXBElement<?> getRepresentedOrganization();
}
