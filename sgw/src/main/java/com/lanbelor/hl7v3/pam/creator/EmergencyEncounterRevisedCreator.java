/*
 * Assembles a PRPA_IN403002UV02 message on top of BasicEncounterMessageCreator, which supplies the
 * message object and the encounter event. The constructor places that event in a subject under a
 * new control act process coded PRPA_TE403002UV02. It then sets that control act process on the
 * message. Callers then add the sender, receivers, data enterers and authors, which land either on
 * the message itself or on the control act process. The protected overrides pair this creator with
 * its message class, its event creator class and its interaction id.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.EmergencyEncounterRevisedEventCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN403002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403002UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN403002UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

public class EmergencyEncounterRevisedCreator extends BasicEncounterMessageCreator<PRPAIN403002UV02, PRPAMT403002UV02EncounterEvent> {
	
	/**
	 * Built by its initializer before the constructor body runs. It is the same object the message
	 * holds afterwards, which lets the author methods use the field while addDataEnterer goes
	 * through the message.
	 */
	PRPAIN403002UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN403002UV02MCAIMT700201UV01ControlActProcess();
	/**
	 * The single subject linking the control act process to the encounter event.
	 */
	PRPAIN403002UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN403002UV02MCAIMT700201UV01Subject2();
		
	public EmergencyEncounterRevisedCreator() throws InvalidFieldException {
		
		// Class code CACT and mood EVN give the control act the HL7 event mood.
		controlActProcess.setClassCode(ActClassControlAct.CACT);
		controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
		// The trigger event id PRPA_TE403002UV02 carries the same number as the interaction id
		// PRPA_IN403002UV02 from getMessageType.
		controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE403002UV02"));

		subject1.getTypeCode().add("SUBJ");
		// The event comes from the base class typed as PRPAMT403002UV02EncounterEvent, matching
		// this class's second type parameter.
		subject1.setEncounterEvent(getEncounterEvent());
		
		controlActProcess.getSubject().add(subject1);
		// Done last so the message gets a complete subject. The data enterer method only finds
		// this control act process once this line has run.
		message.setControlActProcess(controlActProcess);
	}
	
	@Override
	public void setSender(II senderId, II senderOrganizationId) throws InvalidFieldException {
		// Overwrites any earlier sender; only one sender is kept, unlike the receiver list.
		this.message.setSender(SenderCreator.createSender(senderId, senderOrganizationId, MCCIMT000100UV01Sender.class));
	}
	
	@Override
	public void addReceiver(II receiverId, II receiverOrganizationId) throws InvalidFieldException {
		// Appends one receiver per call to the message's receiver list.
		CommandUtils.addIfNotNull(((PRPAIN403002UV02) this.message).getReceiver(), ReceiverCreator.createReceiver(receiverId, receiverOrganizationId, MCCIMT000100UV01Receiver.class));
	}

	@Override
	public void addDataEnterer(II senderId, EN senderOrganizationName) throws InvalidFieldException {
		// Goes through message.getControlActProcess(), which returns the constructor's object
		// unless something replaces it later.
		CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), DataEntererCreator.createDataEnterer(senderId, senderOrganizationName, MCAIMT700201UV01DataEnterer.class));
	}
	
	@Override
	public void setAuthorAssignedPersonId(II organizationId) throws InvalidFieldException {
		// Adds rather than sets: person and device authors share one authorOrPerformer list, so
		// calling both methods yields two entries.
		CommandUtils.addIfNotNull(this.controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(organizationId, MCAIMT700201UV01AuthorOrPerformer.class));
	}
	
	@Override
	public void setAuthorAssignedDeviceId(II organizationId) throws InvalidFieldException {
		CommandUtils.addIfNotNull(this.controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(organizationId, MCAIMT700201UV01AuthorOrPerformer.class));
	}

	/**
	 * EmergencyEncounterRevisedEventCreator is bound to PRPAMT403002UV02EncounterEvent, the type
	 * the subject carries.
	 */
	@Override
	protected Class<? extends BasicEncounterEventCreator<PRPAMT403002UV02EncounterEvent>> getEncounterEventCreatorClazz() {
		return EmergencyEncounterRevisedEventCreator.class;
	}

	@Override
	protected Class<PRPAIN403002UV02> getMessageClazz() {
		return PRPAIN403002UV02.class;
	}

	/**
	 * Same digits as the class name with underscores added: PRPAIN403002UV02 becomes
	 * PRPA_IN403002UV02.
	 */
	@Override
	protected String getMessageType() {
		return "PRPA_IN403002UV02";
	}
}
