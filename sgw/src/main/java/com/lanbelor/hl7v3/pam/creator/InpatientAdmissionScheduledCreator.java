/*
 * Assembles a PRPA_IN412001UV02 message with BasicEncounterMessageCreator supplying the message
 * object and an encounter appointment. Unlike event-based messages, the constructor puts the base
 * class's object into the subject as an encounter appointment, then attaches the subject under a
 * control act process coded PRPA_TE412001UV02 and sets it on the message. Later calls add the
 * sender, receivers, data enterers and authors to the message or to that control act process.
 * Besides naming its message class, interaction id and event creator class, this creator also
 * names a patient creator class for COCTMT050002UV04Patient.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.patient.creators.AbstractPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.EncounterPatientCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.InpatientAdmissionScheduledEventCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.COCTMT050002UV04Patient;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02EncounterAppointment;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

public class InpatientAdmissionScheduledCreator extends BasicEncounterMessageCreator<PRPAIN412001UV02, PRPAMT412001UV02EncounterAppointment> {
	
	/**
	 * Initialized ahead of the constructor body, and afterwards the same object the message holds.
	 * The author methods write to it directly, while addDataEnterer goes through the message.
	 */
	PRPAIN412001UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN412001UV02MCAIMT700201UV01ControlActProcess();
	/**
	 * The single subject carrying the encounter appointment.
	 */
	PRPAIN412001UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN412001UV02MCAIMT700201UV01Subject2();
		
	public InpatientAdmissionScheduledCreator() throws InvalidFieldException {
		
		// CACT class with EVN mood places the control act in event mood even though the subject is
		// an appointment.
		controlActProcess.setClassCode(ActClassControlAct.CACT);
		controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
		// Trigger event PRPA_TE412001UV02 matches the number of the interaction id
		// PRPA_IN412001UV02.
		controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE412001UV02"));

		subject1.getTypeCode().add("SUBJ");
		// getEncounterEvent() returns PRPAMT412001UV02EncounterAppointment here, the second type
		// parameter, so it goes into the appointment slot of the subject.
		subject1.setEncounterAppointment(getEncounterEvent());
		
		controlActProcess.getSubject().add(subject1);
		// Set last so the message gets the linked subject. addDataEnterer only reaches this object
		// after this line.
		message.setControlActProcess(controlActProcess);
	}
	
	@Override
	public void setSender(II senderId, II senderOrganizationId) throws InvalidFieldException {
		// Replaces any sender set before.
		this.message.setSender(SenderCreator.createSender(senderId, senderOrganizationId, MCCIMT000100UV01Sender.class));
	}
	
	@Override
	public void addReceiver(II receiverId, II receiverOrganizationId) throws InvalidFieldException {
		// Adds one receiver per call to the message's list.
		CommandUtils.addIfNotNull(((PRPAIN412001UV02) this.message).getReceiver(), ReceiverCreator.createReceiver(receiverId, receiverOrganizationId, MCCIMT000100UV01Receiver.class));
	}

	@Override
	public void addDataEnterer(II senderId, EN senderOrganizationName) throws InvalidFieldException {
		// Reads the control act process from the message, which is the constructor's object unless
		// replaced later.
		CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), DataEntererCreator.createDataEnterer(senderId, senderOrganizationName, MCAIMT700201UV01DataEnterer.class));
	}
	
	@Override
	public void setAuthorAssignedPersonId(II organizationId) throws InvalidFieldException {
		// Shares the authorOrPerformer list with the device variant, so calling both adds two
		// entries.
		CommandUtils.addIfNotNull(this.controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(organizationId, MCAIMT700201UV01AuthorOrPerformer.class));
	}
	
	@Override
	public void setAuthorAssignedDeviceId(II organizationId) throws InvalidFieldException {
		CommandUtils.addIfNotNull(this.controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(organizationId, MCAIMT700201UV01AuthorOrPerformer.class));
	}

	/**
	 * Pairs EncounterPatientCreator with the COCTMT050002UV04Patient type. Of the creators shown,
	 * only this one declares this method.
	 */
	protected Class<? extends AbstractPatientCreator<COCTMT050002UV04Patient>> getPatientCreatorClazz() {
		return EncounterPatientCreator.class;
	}

	@Override
	protected Class<PRPAIN412001UV02> getMessageClazz() {
		return PRPAIN412001UV02.class;
	}

	/**
	 * Underscores inserted into the class name: PRPAIN412001UV02 becomes PRPA_IN412001UV02.
	 */
	@Override
	protected String getMessageType() {
		return "PRPA_IN412001UV02";
	}

	/**
	 * InpatientAdmissionScheduledEventCreator is bound to PRPAMT412001UV02EncounterAppointment, so
	 * the base class's event is an appointment here.
	 */
	@Override
	protected Class<? extends BasicEncounterEventCreator<PRPAMT412001UV02EncounterAppointment>> getEncounterEventCreatorClazz() {
		return InpatientAdmissionScheduledEventCreator.class;
	}

}
