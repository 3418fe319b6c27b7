/*
 * Nation of a citizenship: a set-only determiner code and CD code, and string class codes.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Nation of a citizenship.
 */
public interface Nation {
	void setDeterminerCode(String value);
	List<String> getClassCode();
	void setCode(CD value);
}
