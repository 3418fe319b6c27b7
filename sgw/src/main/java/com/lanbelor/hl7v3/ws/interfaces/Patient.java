/*
 * Patient role: identifiers, confidentiality codes, covered parties and the person are read;
 * effective time and very important person code can only be set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * A patient role.
 */
public interface Patient {
	List<? extends II> getId();
	JAXBElement<?> getPatientPerson();
	List<CE> getConfidentialityCode();
	void setEffectiveTime(IVLTS value);
	void setVeryImportantPersonCode(CE value);
	List getCoveredPartyOf();
}
