/*
 * Personal relationship: string class codes, a CE code that can be read and set, and the holder as
 * a wildcard JAXBElement.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Personal relationship of a person.
 */
public interface PersonalRelationship {
	List<String> getClassCode();
	void setCode(CE value);
	CE getCode();
	JAXBElement<?> getRelationshipHolder1();
}
