/*
 * Holds one message instance, created reflectively from getMessageClazz, and fills its
 * transmission header with defaults in the constructor. The defaults are the current creation
 * time, an interaction id from getMessageType, the HL7 version code, the ITS version, processing
 * and mode codes, and a placeholder sender. Subclasses supply the class and type name and may
 * change defaults afterward through the setters. The setters write straight into the message field
 * that getMessage returns.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.MessageCreator;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.ProcessingID;
import com.lanbelor.hl7v3.ws.common.ProcessingMode;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;
import com.lanbelor.hl7v3.ws.interfaces.Message;

public abstract class BasicMessageCreator<T extends Message> implements
		MessageCreator<T> {

	/**
	 * Built once when the class loads and passed as both the sender id and the organization id of
	 * the placeholder sender.
	 */
	private static final II idUnknown = IdentifierCreator.createIdentifier("nn", "nn");
	
	protected T message;

	/**
	 * This runs before subclass constructors, so getMessageClazz, getMessageType and setSender
	 * execute on a partly built subclass and must not depend on its fields. The message must be
	 * assigned first because every later step dereferences it.
	 */
	protected BasicMessageCreator() throws InvalidFieldException {
		try {
			message = getMessageClazz().newInstance();
		} catch (InstantiationException e) {
			throw new InvalidFieldException(e);
		} catch (IllegalAccessException e) {
			throw new InvalidFieldException(e);
		}

		// Default header values
		message.setCreationTime(BasicCreator.createActualTime());
		message.setInteractionId(BasicCreator
				.createInteractionID(getMessageType()));
		message.setVersionCode(BasicCreator.createHL7VersionCode());
		message.setITSVersion("XML_1.0");
		setProcessingCode(ProcessingID.P);
		setProcessingModeCode(ProcessingMode.T);
		// Placeholder sender until a real one is set
		setSender(idUnknown, idUnknown);
		
	}
	
	
	
	protected abstract Class<T> getMessageClazz();
	
	@Override
	public T getMessage() {
		return message;
	}

	public void setCreationTime(TS value) {
		message.setCreationTime(value);
	}

	public void setId(II id) {
		message.setId(id);
	}

	public void setSecurityText(ST value) {
		message.setSecurityText(value);
	}

	public void setSequenceNumber(INT value) {
		message.setSequenceNumber(value);
	}

	/**
	 * A null argument is ignored and the existing code stays. The same holds for
	 * setProcessingModeCode and setAcceptAckCode, so null cannot clear a code.
	 */
	public void setProcessingCode(ProcessingID c) {
		if (c != null)
			message.setProcessingCode(CodeCreator.createCode(c.value(),
					CS.class));
	}

	public void setProcessingModeCode(ProcessingMode c) {
		if (c != null)
			message.setProcessingModeCode(CodeCreator.createCode(c.value(),
					CS.class));
	}

	public void setAcceptAckCode(AcknowledgementCondition c) {
		if (c != null)
			message.setAcceptAckCode(CodeCreator.createCode(c.value(), CS.class));
	}

	/**
	 * Each call appends, so repeated codes accumulate. Like the control act setters below, it
	 * silently does nothing while the message has no control act process, and nothing in this
	 * class creates one.
	 */
	public void addControlActProcessReasonCode(CE c) {
		if (message.getControlActProcess() != null && c != null)
			message.getControlActProcess().getReasonCode().add(c);
	}

	public void setControlActProcessClassCode(ActClassControlAct c) {
		if (message.getControlActProcess() != null)
			message.getControlActProcess().setClassCode(c);
	}

	public void setControlActProcessMoodCode(XActMoodIntentEvent c) {
		if (message.getControlActProcess() != null)
			message.getControlActProcess().setMoodCode(c);
	}

	public void setControlActProcessLanguageCode(CE c) {
		if (message.getControlActProcess() != null)
			message.getControlActProcess().setLanguageCode(c);
	}

	public void setControlActProcessCode(CD c) {
		if (message.getControlActProcess() != null)
			message.getControlActProcess().setCode(c);
	}

	public void setControlActProcessEffectiveTime(IVLTS value) {
		if (message.getControlActProcess() != null)
			message.getControlActProcess().setEffectiveTime(value);
	}

	protected abstract String getMessageType();

}
