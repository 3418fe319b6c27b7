/*
 * Shared view of one acknowledgement detail: type, text and code have setters and getters, while
 * locations come only as a List of ST with no setter.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Detail (error, warning, info) of an acknowledgement.
 */
public interface AcknowledgementDetail {
	void setTypeCode(AcknowledgementDetailType value);
	AcknowledgementDetailType getTypeCode();
	void setText(ED value);
	ED getText();
	List<ST> getLocation();
	void setCode(CE value);
	CE getCode();
}
