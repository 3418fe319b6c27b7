package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Other identifiers of a person.
 */
public interface OtherIDs {
	List<String> getClassCode();
	List<? extends II> getId();
}
