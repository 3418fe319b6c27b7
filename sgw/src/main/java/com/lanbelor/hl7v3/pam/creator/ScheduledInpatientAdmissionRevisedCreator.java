/*
 * Builds a PRPA_IN412002UV02 message for a revised scheduled inpatient admission on top of the
 * inherited encounter message base. The constructor assembles a control act process with class
 * CACT, mood EVN and code PRPA_TE412002UV02. It hangs the encounter appointment from
 * getEncounterEvent under a SUBJ subject and then attaches the process to the inherited message.
 * The overridden participant methods fill sender, receivers, data enterers and authors, each built
 * by a shared creator with this message's concrete participant classes. The three class and type
 * hooks at the end tell the base which event creator, message class and interaction id belong to
 * this message.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.ScheduledInpatientAdmissionRevisedEventCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN412002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412002UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN412002UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02EncounterAppointment;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

/**
 * <p>
 * 功能描述：预约住院登记结果（修订）
 *
 */
public class ScheduledInpatientAdmissionRevisedCreator extends BasicEncounterMessageCreator<PRPAIN412002UV02, PRPAMT412001UV02EncounterAppointment>{

	// 控制行为流程
	PRPAIN412002UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN412002UV02MCAIMT700201UV01ControlActProcess();
	// 表明其他相关
	PRPAIN412002UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN412002UV02MCAIMT700201UV01Subject2();
	
	/**
	 * 功能描述：创建预约住院登记结果（修订）
	 *
	 * @throws InvalidFieldException
	 */
	public ScheduledInpatientAdmissionRevisedCreator() throws InvalidFieldException {
		// Field initialisers have run before this body starts, so controlActProcess and subject1
		// already exist and can be filled in before they are linked together.
		controlActProcess.setClassCode(ActClassControlAct.CACT);
		controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
		controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE412002UV02"));
		
		// typeCode is a list, so the code is appended rather than set.
		subject1.getTypeCode().add("SUBJ");
		// The appointment comes from the inherited getEncounterEvent, so the encounter content
		// under this subject is whatever the base class holds for that event.
		subject1.setEncounterAppointment(getEncounterEvent());
		
		// The subject is fully filled before it is added, so the process never holds a subject
		// without its type code and appointment.
		controlActProcess.getSubject().add(subject1);
		
		// Done last so the message receives a complete process; addDataEnterer later reaches the
		// process through message.getControlActProcess(), so it relies on this link.
		message.setControlActProcess(controlActProcess);
	}
	
	@Override
	public void setSender(II id, II organizationId) throws InvalidFieldException {
		// A set, not an add: a second call replaces the earlier sender, while receivers, data
		// enterers and authors accumulate in lists.
		message.setSender(SenderCreator.createSender(id, organizationId, MCCIMT000100UV01Sender.class));
	}

	@Override
	public void addReceiver(II id, II organizationId) throws InvalidFieldException {
		// The cast narrows message to PRPAIN412002UV02 to reach getReceiver; each call passes its
		// created receiver to addIfNotNull for that list.
		CommandUtils.addIfNotNull(((PRPAIN412002UV02)message).getReceiver(), ReceiverCreator.createReceiver(id, organizationId, MCCIMT000100UV01Receiver.class));
	}

	@Override
	public void addDataEnterer(II id, EN name) throws InvalidFieldException {
		// Reaches the process through the message instead of the controlActProcess field; both
		// point to the same object as long as the message's process is not replaced after
		// construction.
		CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), DataEntererCreator.createDataEnterer(id, name, MCAIMT700201UV01DataEnterer.class)); 
	}

	@Override
	public void setAuthorAssignedPersonId(II id) throws InvalidFieldException {
		// Person and device authors share the authorOrPerformer list, so calling this and
		// setAuthorAssignedDeviceId can leave two entries rather than one replacing the other.
		CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, MCAIMT700201UV01AuthorOrPerformer.class));
		
	}

	@Override
	public void setAuthorAssignedDeviceId(II id) throws InvalidFieldException {
		CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id, MCAIMT700201UV01AuthorOrPerformer.class));
	}

	@Override
	protected Class<? extends BasicEncounterEventCreator<PRPAMT412001UV02EncounterAppointment>> getEncounterEventCreatorClazz() {
		// The base class is handed this class for events of type
		// PRPAMT412001UV02EncounterAppointment.
		return ScheduledInpatientAdmissionRevisedEventCreator.class;
	}

	@Override
	protected Class<PRPAIN412002UV02> getMessageClazz() {
		return PRPAIN412002UV02.class;
	}

	@Override
	protected String getMessageType() {
		// The interaction id differs from the trigger event code PRPA_TE412002UV02 set on the
		// control act process; each belongs in its own place.
		return "PRPA_IN412002UV02";
	}
}
