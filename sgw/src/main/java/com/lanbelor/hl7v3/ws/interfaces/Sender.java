/*
 * Sending side of a message: a set-only communication function type and the Device it uses.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Sending application of a message.
 */
public interface Sender {
	void setTypeCode(CommunicationFunctionType value);
	Device getDevice();
}
