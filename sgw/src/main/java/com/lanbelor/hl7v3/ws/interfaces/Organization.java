package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * An organization (represented organization, organization of an assigned entity).
 */
public interface Organization {
	List<II> getId();
	void setClassCode(String value);
	void setDeterminerCode(String value);
	List getName();
}
