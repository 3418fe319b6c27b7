/*
 * Citizenship: string class codes and the political nation, typed through the Nation interface.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Citizenship of a person.
 */
public interface Citizen {
	List<String> getClassCode();
	Nation getPoliticalNation();
}
