package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Membership of a person in a group.
 */
public interface Member {
	List<String> getClassCode();
	Group getGroup();
}
