package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * The person holding a personal relationship.
 */
public interface RelationshipHolder {
	List<EN> getName();
}
