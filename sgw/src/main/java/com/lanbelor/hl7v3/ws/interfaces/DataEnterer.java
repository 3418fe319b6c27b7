package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Data enterer participation of a control act.
 */
public interface DataEnterer {
	List<String> getTypeCode();
	void setContextControlCode(String value);
	AssignedPerson getAssignedPerson();
}
