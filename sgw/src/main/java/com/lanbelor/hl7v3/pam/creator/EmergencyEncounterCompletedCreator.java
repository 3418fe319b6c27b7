/*
 * Builds the emergency encounter completed interaction, PRPA_IN403003UV02, on top of the shared
 * encounter creator. Once the base constructor has set the message id and acknowledgement code and
 * created the completed-encounter event creator, this constructor sets up a control act process
 * for trigger event PRPA_TE403003UV02, puts the encounter event into one SUBJ subject and attaches
 * the whole process to the message. The other methods fill sender, receivers, data enterer and
 * author from identifiers; encounter data goes through the inherited delegating setters.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.EmergencyEncounterCompletedEventCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

public class EmergencyEncounterCompletedCreator extends BasicEncounterMessageCreator<PRPAIN403003UV02, PRPAMT403003UV02EncounterEvent> {
	/**
	 * Initialized after super() returns, so these objects are absent while the base constructor
	 * runs and present for this constructor's body.
	 */
	PRPAIN403003UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN403003UV02MCAIMT700201UV01ControlActProcess();
	PRPAIN403003UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN403003UV02MCAIMT700201UV01Subject2();
	
	public EmergencyEncounterCompletedCreator() throws InvalidFieldException {
		super();
		
		controlActProcess.setClassCode(ActClassControlAct.CACT);
		controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
		controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE403003UV02"));
				
		subject1.getTypeCode().add("SUBJ");
		// Depends on the base constructor having created the event creator first; the subject
		// holds the event object that creator returns.
		subject1.setEncounterEvent(getEncounterEvent());
		controlActProcess.getSubject().add(subject1);
		
		message.setControlActProcess(controlActProcess);
	}

	@Override
	public void setSender(II id, II informationManagerIdRoot) throws InvalidFieldException {
		// Sender is a single value on the message, so a later call replaces an earlier one.
		message.setSender(SenderCreator.createSender(id, informationManagerIdRoot, MCCIMT000100UV01Sender.class));
	}
	
	@Override
	public void addReceiver(II id, II informationManagerIdRoot) throws InvalidFieldException {
		CommandUtils.addIfNotNull(message.getReceiver(), ReceiverCreator.createReceiver(id, informationManagerIdRoot, MCCIMT000100UV01Receiver.class));
	}

	@Override
	public void addDataEnterer(II id, EN name) throws InvalidFieldException {
		// Goes through message.getControlActProcess(), which is this class's controlActProcess
		// after the constructor has attached it.
		CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), DataEntererCreator.createDataEnterer(id, name, MCAIMT700201UV01DataEnterer.class));
	}

	@Override
	public void setAuthorAssignedPersonId(II id) throws InvalidFieldException {
		CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, MCAIMT700201UV01AuthorOrPerformer.class));
	}

	@Override
	public void setAuthorAssignedDeviceId(II id) throws InvalidFieldException {
		// Shares the authorOrPerformer list with setAuthorAssignedPersonId; nothing here clears an
		// earlier entry before handing over the new one.
		CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id, MCAIMT700201UV01AuthorOrPerformer.class));		
	}

	@Override
	protected Class<? extends BasicEncounterEventCreator<PRPAMT403003UV02EncounterEvent>> getEncounterEventCreatorClazz() {
		return EmergencyEncounterCompletedEventCreator.class;
	}

	@Override
	protected Class<PRPAIN403003UV02> getMessageClazz() {
		return PRPAIN403003UV02.class;
	}

	@Override
	protected String getMessageType() {
		// Interaction id paired with the PRPAIN403003UV02 message class and the PRPA_TE403003UV02
		// trigger code used in the constructor.
		return "PRPA_IN403003UV02";
	}	
}
