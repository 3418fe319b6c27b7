/*
 * Contact party of a person: class, status, effective time and code can only be set, while
 * addresses and telecoms come as typed lists.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Contact party of a person.
 */
public interface ContactParty {
	void setClassCode(RoleClassContact value);
	void setStatusCode(CS value);
	void setEffectiveTime(IVLTS value);
	void setCode(CE value);
	List<AD> getAddr();
	List<TEL> getTelecom();
}
