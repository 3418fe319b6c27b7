package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Custodian participation of a registration event.
 */
public interface Custodian {
	List<String> getTypeCode();
}
