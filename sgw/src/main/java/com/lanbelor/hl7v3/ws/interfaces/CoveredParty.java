package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Covered party (insurance) of a patient.
 */
public interface CoveredParty {
	List<String> getTypeCode();
}
