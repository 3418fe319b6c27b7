/*
 * Transmission wrapper that every HL7 v3 message class exposes. The id and the processing mode
 * code can be read and set, and the control act, receivers and sender are reached through their
 * interfaces. The other header fields can only be set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * An HL7 v3 interaction: the transmission wrapper fields every message class shares.
 */
public interface Message {
	II getId();
	void setId(II value);
	CS getProcessingModeCode();
	ControlActProcess getControlActProcess();
	List<? extends Receiver> getReceiver();
	Sender getSender();
	void setCreationTime(TS value);
	void setInteractionId(II value);
	void setVersionCode(CS value);
	void setITSVersion(String value);
	void setSecurityText(ST value);
	void setSequenceNumber(INT value);
	void setProcessingCode(CS value);
	void setProcessingModeCode(CS value);
	void setAcceptAckCode(CS value);
}
