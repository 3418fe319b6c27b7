package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * The person playing an operator role (assigned person or entity).
 */
public interface OperatorPerson {
	void setDeterminerCode(String value);
	List<String> getClassCode();
	List getName();
}
