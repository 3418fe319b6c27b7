/*
 * Shared view of an acknowledgement: its type code, the message it answers, and details as a
 * wildcard list callers can read but not add to.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Acknowledgement of a response message.
 */
public interface Acknowledgement {
	void setTypeCode(CS value);
	CS getTypeCode();
	TargetMessage getTargetMessage();
	List<? extends AcknowledgementDetail> getAcknowledgementDetail();
}
