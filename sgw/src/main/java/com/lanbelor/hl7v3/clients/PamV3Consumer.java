/*
 * Sends patient encounter notifications as HL7 v3 interactions to the service named in the
 * constructor and reports what the receiver answers. Each build method takes one payload object,
 * gets a message template from a matching creator class, puts the payload into the first subject
 * of the message's control act process, sends it through the matching operation of the port from
 * getPEConsumerPort(), and passes the reply to convert. Each method ending in Send skips the
 * building step: it forwards a message the caller has already assembled and returns the raw
 * acknowledgement message unchanged. The namespace and service name are set on the inherited
 * client state in the constructor, so they are in place before any other method of an instance can
 * run.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.clients.response.V3Response;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.pam.creator.AmbulatoryEncounterAbortedCreator;
import com.lanbelor.hl7v3.pam.creator.AmbulatoryEncounterCompletedCreator;
import com.lanbelor.hl7v3.pam.creator.AmbulatoryEncounterNullifiedCreator;
import com.lanbelor.hl7v3.pam.creator.AmbulatoryEncounterRevisedCreator;
import com.lanbelor.hl7v3.pam.creator.AmbulatoryEncounterStartedCreator;
import com.lanbelor.hl7v3.pam.creator.EmergencyEncounterAbortedCreator;
import com.lanbelor.hl7v3.pam.creator.EmergencyEncounterCompletedCreator;
import com.lanbelor.hl7v3.pam.creator.EmergencyEncounterNullifiedCreator;
import com.lanbelor.hl7v3.pam.creator.EmergencyEncounterRevisedCreator;
import com.lanbelor.hl7v3.pam.creator.EmergencyEncounterStartedCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientAdmissionScheduledCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientEncounterAbortedCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientEncounterCompletedCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientEncounterDischargeCancelledCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientEncounterEventNullifiedCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientEncounterRevisedCreator;
import com.lanbelor.hl7v3.pam.creator.InpatientEncounterStartedCreator;
import com.lanbelor.hl7v3.pam.creator.PatientLocationChangedCancelledCreator;
import com.lanbelor.hl7v3.pam.creator.PatientLocationChangedCreator;
import com.lanbelor.hl7v3.pam.creator.ScheduledInpatientAdmissionCancelledCreator;
import com.lanbelor.hl7v3.pam.creator.ScheduledInpatientAdmissionRevisedCreator;
import com.lanbelor.hl7v3.ws.common.COMTMT001103UV01RecordTarget;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN401002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401002UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN401004UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401004UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN402002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402002UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN402004UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402004UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN403002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403002UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN403004UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403004UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAIN412002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412002UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401005UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT402003UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT402004UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403004UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403005UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02EncounterAppointment;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRSCMT020101UV01ActAppointment;
import com.lanbelor.hl7v3.ws.interfaces.Acknowledgement;

import javax.xml.bind.JAXBException;

/**
 * Declares no fields of its own, so apart from the values set in the constructor no state passes
 * between calls, and the public methods can be called in any order. The Send methods return the
 * raw reply; passing that reply to the public convert method gives the same V3Response that the
 * matching build method would return.
 */
public class PamV3Consumer extends V3Client {

	// *********************************************************************************************
	// Sets the name space and the service name of the PE consumer service
	// *********************************************************************************************
	public PamV3Consumer() {

		// Both values are stored through setters inherited from V3Client, so they apply to the
		// whole instance, and no method in this class changes them afterwards. Every send below
		// goes through getPEConsumerPort() of the same base class.
		setNameSpace("urn:ihe:iti:pam:2013");
		// The service name is a plain string kept in one place; if the target service is renamed,
		// this is the only line of the class that sets it.
		setServiceName("PEConsumer_Service");
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response ambulatoryEncounterStarted(PRPAMT401001UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// A new creator is made on every call. The creator supplies the message; this method only
		// fills in the encounter event and sends the result.
		AmbulatoryEncounterStartedCreator creator = new AmbulatoryEncounterStartedCreator();

		// The cast narrows the result of getMessage() to the 401001 interaction. If the object
		// were of another class, a ClassCastException would end the call before anything is sent.
		PRPAIN401001UV02 outgoing = (PRPAIN401001UV02) creator.getMessage();
		// The payload goes into the first subject only. get(0) needs the template to hold at least
		// one subject, and any further subjects stay as the creator made them. A null control act
		// process would raise a NullPointerException here, also before sending.
		PRPAIN401001UV02MCAIMT700201UV01Subject2 subject = (PRPAIN401001UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// No null check is made on encounterEvent before it is set, so a null argument reaches the
		// message as given.
		subject.setEncounterEvent(encounterEvent);

		// The port operation carries the same interaction id as the message type. A 401001 message
		// always goes through peConsumerPRPAIN401001UV02, the same call
		// ambulatoryEncounterStartedSend makes. The declared exceptions pass through, since
		// nothing here catches them.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401001UV02(outgoing);
		// convert gives null for a null reply, so callers must check for null and not only for an
		// empty response.
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response ambulatoryEncounterRevised(PRPAMT401002UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps as ambulatoryEncounterStarted, with the 401002 event model and the 401002
		// interaction.
		AmbulatoryEncounterRevisedCreator creator = new AmbulatoryEncounterRevisedCreator();

		// If the creator returned a message of another class, the cast would throw before the
		// event is set.
		PRPAIN401002UV02 outgoing = (PRPAIN401002UV02) creator.getMessage();
		// Only the first subject of the control act process receives the revised event; the
		// template must hold at least one subject or get(0) throws.
		PRPAIN401002UV02MCAIMT700201UV01Subject2 subject = (PRPAIN401002UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// The 401002 port operation matches the 401002 message; changing one without the other
		// would not compile.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401002UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response ambulatoryEncounterCompleted(PRPAMT401003UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps as the other ambulatory build methods, here with the 401003 event model and
		// interaction.
		AmbulatoryEncounterCompletedCreator creator = new AmbulatoryEncounterCompletedCreator();

		// The cast ties this method to the 401003 message class returned by the creator.
		PRPAIN401003UV02 outgoing = (PRPAIN401003UV02) creator.getMessage();
		// As in the other build methods, the event is placed only in subject 0 of the control act
		// process.
		PRPAIN401003UV02MCAIMT700201UV01Subject2 subject = (PRPAIN401003UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 401003 operation and converts the reply, so a null reply gives a null
		// V3Response.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401003UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response ambulatoryEncounterAborted(PRPAMT401004UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps as the other ambulatory build methods, with the 401004 event model and
		// interaction.
		AmbulatoryEncounterAbortedCreator creator = new AmbulatoryEncounterAbortedCreator();

		// The creator's message must be a 401004 instance, or the cast throws before sending.
		PRPAIN401004UV02 outgoing = (PRPAIN401004UV02) creator.getMessage();
		// The event is placed in the first subject; an empty subject list makes get(0) throw
		// before anything is sent.
		PRPAIN401004UV02MCAIMT700201UV01Subject2 subject = (PRPAIN401004UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 401004 operation, the same call ambulatoryEncounterAbortedSend makes.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401004UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response ambulatoryEncounterNullified(PRPAMT401005UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Unlike the four methods above, the numbers differ here: the parameter is the 401005
		// event model, while the message built and sent is the 401006 interaction.
		AmbulatoryEncounterNullifiedCreator creator = new AmbulatoryEncounterNullifiedCreator();

		// The message is cast to 401006, the same class ambulatoryEncounterNullifiedSend takes, so
		// both paths end in the same port operation.
		PRPAIN401006UV02 outgoing = (PRPAIN401006UV02) creator.getMessage();
		PRPAIN401006UV02MCAIMT700201UV01Subject2 subject = (PRPAIN401006UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The 401005 event goes into the first subject of the 401006 message; the subject class's
		// setter accepts that event model.
		subject.setEncounterEvent(encounterEvent);

		// The 401006 operation is used, matching the message class and not the event model's
		// number.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401006UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 ambulatoryEncounterStartedSend(PRPAIN401001UV02 outgoing) throws HL7ClientException, JAXBException {

		// The caller must supply a complete 401001 message with its event already in place;
		// nothing is added or checked here. The reply comes back without convert, so reading the
		// acknowledgement is left to the caller.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401001UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 ambulatoryEncounterRevisedSend(PRPAIN401002UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 401002 message as is; pass the result to convert for the same
		// V3Response that ambulatoryEncounterRevised returns.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401002UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 ambulatoryEncounterCompletedSend(PRPAIN401003UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 401003 message through the same operation
		// ambulatoryEncounterCompleted uses, and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401003UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 ambulatoryEncounterAbortedSend(PRPAIN401004UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 401004 message through the same operation ambulatoryEncounterAborted
		// uses, and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401004UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 ambulatoryEncounterNullifiedSend(PRPAIN401006UV02 outgoing) throws HL7ClientException, JAXBException {
		// Takes the 401006 message, the interaction ambulatoryEncounterNullified builds around a
		// 401005 event, and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN401006UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientEncounterStarted(PRPAMT402001UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// The inpatient group follows the same steps as the ambulatory group, with the 402xxx
		// models and interactions.
		InpatientEncounterStartedCreator creator = new InpatientEncounterStartedCreator();

		// The creator's message must be a 402001 instance, or the cast throws.
		PRPAIN402001UV02 outgoing = (PRPAIN402001UV02) creator.getMessage();
		PRPAIN402001UV02MCAIMT700201UV01Subject2 subject = (PRPAIN402001UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The event is placed only in subject 0; the template must hold that subject.
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 402001 operation and converts the reply; a null reply gives a null
		// result.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402001UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientEncounterRevised(PRPAMT402002UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps, with the 402002 event model and interaction.
		InpatientEncounterRevisedCreator creator = new InpatientEncounterRevisedCreator();

		// The cast ties this method to the 402002 message class returned by the creator.
		PRPAIN402002UV02 outgoing = (PRPAIN402002UV02) creator.getMessage();
		PRPAIN402002UV02MCAIMT700201UV01Subject2 subject = (PRPAIN402002UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 402002 operation, the same call inpatientEncounterRevisedSend makes.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402002UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientEncounterCompleted(PRPAMT402003UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps, with the 402003 event model and interaction.
		InpatientEncounterCompletedCreator creator = new InpatientEncounterCompletedCreator();

		// A creator returning another class would make this cast throw before anything is sent.
		PRPAIN402003UV02 outgoing = (PRPAIN402003UV02) creator.getMessage();
		PRPAIN402003UV02MCAIMT700201UV01Subject2 subject = (PRPAIN402003UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 402003 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402003UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientEncounterAborted(PRPAMT402004UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps, with the 402004 event model and interaction.
		InpatientEncounterAbortedCreator creator = new InpatientEncounterAbortedCreator();

		// The cast narrows the creator's message to 402004.
		PRPAIN402004UV02 outgoing = (PRPAIN402004UV02) creator.getMessage();
		PRPAIN402004UV02MCAIMT700201UV01Subject2 subject = (PRPAIN402004UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 402004 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402004UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientEncounterNullified(COMTMT001103UV01RecordTarget recordTarget) throws HL7ClientException, JAXBException, InvalidFieldException {
		// This build method alone takes a record target and not an encounter event; it is built
		// around the 402006 interaction.
		InpatientEncounterEventNullifiedCreator creator = new InpatientEncounterEventNullifiedCreator();

		// The creator's message must be a 402006 instance, or the cast throws.
		PRPAIN402006UV02 outgoing = (PRPAIN402006UV02) creator.getMessage();
		// As elsewhere, only the first subject is used; an empty subject list makes get(0) throw.
		PRPAIN402006UV02MCAIMT700201UV01Subject2 subject = (PRPAIN402006UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The record target is appended to the list held by the subject's act generic status, not
		// set in place of it. add keeps any targets the template already held: if the template
		// held one, the sent message carries two. A null act generic status would raise a
		// NullPointerException here.
		subject.getActGenericStatus().getRecordTarget().add(recordTarget);

		// Sends through the 402006 operation, the same call inpatientEncounterEventNullifiedSend
		// makes.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402006UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientDischargeCanceled(PRPAMT402001UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// The parameter is the 402001 event model, the same type inpatientEncounterStarted takes,
		// while the message and port operation are the 402007 interaction.
		InpatientEncounterDischargeCancelledCreator creator = new InpatientEncounterDischargeCancelledCreator();

		// The cast narrows the creator's message to 402007, the class
		// inpatientDischargeCanceledSend takes.
		PRPAIN402007UV02 outgoing = (PRPAIN402007UV02) creator.getMessage();
		PRPAIN402007UV02MCAIMT700201UV01Subject2 subject = (PRPAIN402007UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The 402001 event goes into the first subject of the 402007 message.
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 402007 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402007UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response inpatientAdmissionScheduled(PRPAMT412001UV02EncounterAppointment encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Here the payload is an encounter appointment, the 412001 model, not an encounter event.
		InpatientAdmissionScheduledCreator creator = new InpatientAdmissionScheduledCreator();

		// The creator's message must be a 412001 instance, or the cast throws.
		PRPAIN412001UV02 outgoing = (PRPAIN412001UV02) creator.getMessage();
		PRPAIN412001UV02MCAIMT700201UV01Subject2 subject = (PRPAIN412001UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The appointment is set through setEncounterAppointment on the first subject; the
		// parameter name says event, but the object is the appointment model.
		subject.setEncounterAppointment(encounterEvent);

		// Sends through the 412001 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN412001UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response scheduledInpatientAdmissionRevised(PRPAMT412001UV02EncounterAppointment encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Takes the same 412001 appointment model as inpatientAdmissionScheduled, but builds the
		// 412002 interaction.
		ScheduledInpatientAdmissionRevisedCreator creator = new ScheduledInpatientAdmissionRevisedCreator();

		// The cast ties this method to the 412002 message class returned by the creator.
		PRPAIN412002UV02 outgoing = (PRPAIN412002UV02) creator.getMessage();
		PRPAIN412002UV02MCAIMT700201UV01Subject2 subject = (PRPAIN412002UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The appointment is placed in subject 0 of the 412002 message.
		subject.setEncounterAppointment(encounterEvent);

		// Sends through the 412002 operation, the same call scheduledInpatientAdmissionRevisedSend
		// makes.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN412002UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response scheduledInpatientAdmissionCanceled(PRSCMT020101UV01ActAppointment encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// The cancel step uses a scheduling interaction, PRSCIN020101UV01, with an act appointment
		// as payload, unlike the PRPA messages used elsewhere.
		ScheduledInpatientAdmissionCancelledCreator creator = new ScheduledInpatientAdmissionCancelledCreator();

		// The creator's message must be a PRSCIN020101UV01 instance, or the cast throws.
		PRSCIN020101UV01 outgoing = (PRSCIN020101UV01) creator.getMessage();
		// As in the other build methods, the subject list must hold at least one entry for get(0).
		PRSCIN020101UV01MCAIMT700201UV01Subject2 subject = (PRSCIN020101UV01MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The payload is set through setActAppointment; the parameter name says event, but its
		// type is the act appointment model.
		subject.setActAppointment(encounterEvent);

		// Sends through the PRSCIN020101UV01 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRSCIN020101UV01(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientEncounterStartedSend(PRPAIN402001UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 402001 message unchanged; the event must already be in its first
		// subject, since nothing is added here.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402001UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientEncounterRevisedSend(PRPAIN402002UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 402002 message and returns the raw reply; convert can turn it into a
		// V3Response.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402002UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientEncounterCompletedSend(PRPAIN402003UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 402003 message through the same operation
		// inpatientEncounterCompleted uses.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402003UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientEncounterAbortedSend(PRPAIN402004UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 402004 message through the same operation inpatientEncounterAborted
		// uses.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402004UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientEncounterEventNullifiedSend(PRPAIN402006UV02 outgoing) throws HL7ClientException, JAXBException {

		// Takes a complete 402006 message; the caller must add the record target that
		// inpatientEncounterNullified would otherwise append.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402006UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientDischargeCanceledSend(PRPAIN402007UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 402007 message, the interaction inpatientDischargeCanceled builds
		// around a 402001 event.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN402007UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 inpatientAdmissionScheduledSend(PRPAIN412001UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 412001 message; its first subject must already carry the encounter
		// appointment.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN412001UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 scheduledInpatientAdmissionRevisedSend(PRPAIN412002UV02 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt 412002 message and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN412002UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 scheduledInpatientAdmissionCanceledSend(PRSCIN020101UV01 outgoing) throws HL7ClientException, JAXBException {

		// Forwards a prebuilt PRSCIN020101UV01 message, the scheduling interaction
		// scheduledInpatientAdmissionCanceled builds.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRSCIN020101UV01(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response emergencyEncounterStarted(PRPAMT403001UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// The emergency group follows the same steps as the ambulatory and inpatient groups, with
		// the 403xxx models and interactions.
		EmergencyEncounterStartedCreator creator = new EmergencyEncounterStartedCreator();

		// The creator's message must be a 403001 instance, or the cast throws.
		PRPAIN403001UV02 outgoing = (PRPAIN403001UV02) creator.getMessage();
		PRPAIN403001UV02MCAIMT700201UV01Subject2 subject = (PRPAIN403001UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The event goes into the first subject only; no null check is made on it first.
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 403001 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403001UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response emergencyEncounterRevised(PRPAMT403002UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps, with the 403002 event model and interaction.
		EmergencyEncounterRevisedCreator creator = new EmergencyEncounterRevisedCreator();

		// The cast narrows the creator's message to 403002.
		PRPAIN403002UV02 outgoing = (PRPAIN403002UV02) creator.getMessage();
		PRPAIN403002UV02MCAIMT700201UV01Subject2 subject = (PRPAIN403002UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 403002 operation, the same call emergencyEncounterRevisedSend makes.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403002UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response emergencyEncounterCompleted(PRPAMT403003UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps, with the 403003 event model and interaction.
		EmergencyEncounterCompletedCreator creator = new EmergencyEncounterCompletedCreator();

		// A creator returning another class would make this cast throw before sending.
		PRPAIN403003UV02 outgoing = (PRPAIN403003UV02) creator.getMessage();
		PRPAIN403003UV02MCAIMT700201UV01Subject2 subject = (PRPAIN403003UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 403003 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403003UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response emergencyEncounterAborted(PRPAMT403004UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Same steps, with the 403004 event model and interaction.
		EmergencyEncounterAbortedCreator creator = new EmergencyEncounterAbortedCreator();

		// The cast ties this method to the 403004 message class.
		PRPAIN403004UV02 outgoing = (PRPAIN403004UV02) creator.getMessage();
		PRPAIN403004UV02MCAIMT700201UV01Subject2 subject = (PRPAIN403004UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 403004 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403004UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response emergencyEncounterNullified(PRPAMT403005UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// As with the ambulatory case, the numbers differ: the parameter is the 403005 event
		// model, while the message and operation are the 403006 interaction.
		EmergencyEncounterNullifiedCreator creator = new EmergencyEncounterNullifiedCreator();

		// The message is cast to 403006, the class emergencyEncounterNullifiedSend takes.
		PRPAIN403006UV02 outgoing = (PRPAIN403006UV02) creator.getMessage();
		PRPAIN403006UV02MCAIMT700201UV01Subject2 subject = (PRPAIN403006UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The 403005 event goes into the first subject of the 403006 message.
		subject.setEncounterEvent(encounterEvent);

		// The 403006 operation is used, matching the message class rather than the event model's
		// number.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403006UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 emergencyEncounterStartedSend(PRPAIN403001UV02 outgoing) throws HL7ClientException, JAXBException {
		// Forwards a prebuilt 403001 message unchanged and returns the raw reply, without convert.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403001UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 emergencyEncounterRevisedSend(PRPAIN403002UV02 outgoing) throws HL7ClientException, JAXBException {
		// Forwards a prebuilt 403002 message through the same operation emergencyEncounterRevised
		// uses.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403002UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 emergencyEncounterCompletedSend(PRPAIN403003UV02 outgoing) throws HL7ClientException, JAXBException {
		// Forwards a prebuilt 403003 message and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403003UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 emergencyEncounterAbortedSend(PRPAIN403004UV02 outgoing) throws HL7ClientException, JAXBException {
		// Forwards a prebuilt 403004 message and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403004UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 emergencyEncounterNullifiedSend(PRPAIN403006UV02 outgoing) throws HL7ClientException, JAXBException {
		// Takes the 403006 message, the interaction emergencyEncounterNullified builds around a
		// 403005 event.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN403006UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response patientLocationChanged(PRPAMT302011UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Location changes use the 302011 event model and interaction, outside the ambulatory,
		// inpatient and emergency groups.
		PatientLocationChangedCreator creator = new PatientLocationChangedCreator();

		// The creator's message must be a 302011 instance, or the cast throws.
		PRPAIN302011UV02 outgoing = (PRPAIN302011UV02) creator.getMessage();
		PRPAIN302011UV02MCAIMT700201UV01Subject2 subject = (PRPAIN302011UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The event is placed only in subject 0 of the control act process.
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 302011 operation and converts the reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN302011UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Builds the message with the given data and sends it to the PE consumer
	// *********************************************************************************************
	public V3Response patientLocationChangeCancelled(PRPAMT302011UV02EncounterEvent encounterEvent) throws HL7ClientException, JAXBException, InvalidFieldException {
		// Takes the same 302011 event model as patientLocationChanged, but builds the 302012
		// interaction.
		PatientLocationChangedCancelledCreator creator = new PatientLocationChangedCancelledCreator();

		// The cast narrows the creator's message to 302012.
		PRPAIN302012UV02 outgoing = (PRPAIN302012UV02) creator.getMessage();
		PRPAIN302012UV02MCAIMT700201UV01Subject2 subject = (PRPAIN302012UV02MCAIMT700201UV01Subject2) outgoing.getControlActProcess().getSubject().get(0);
		// The 302011 event goes into the first subject of the 302012 message.
		subject.setEncounterEvent(encounterEvent);

		// Sends through the 302012 operation, the same call patientLocationChangeCancelledSend
		// makes.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN302012UV02(outgoing);
		return convert(response);
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 patientLocationChangedSend(PRPAIN302011UV02 outgoing) throws HL7ClientException, JAXBException {
		// Forwards a prebuilt 302011 message and returns the raw reply.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN302011UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Sends the given message to the PE consumer
	// *********************************************************************************************
	public MCCIIN000002UV01 patientLocationChangeCancelledSend(PRPAIN302012UV02 outgoing) throws HL7ClientException, JAXBException {
		// Forwards a prebuilt 302012 message; its first subject must already carry the 302011
		// event that patientLocationChangeCancelled would set.
		MCCIIN000002UV01 response = getPEConsumerPort().peConsumerPRPAIN302012UV02(outgoing);

		return response;
	}

	// *********************************************************************************************
	// Convert the webservice response object to an internal V3Response object
	// *********************************************************************************************
	public V3Response convert(MCCIIN000002UV01 incoming) {
		// Starts as null, so a null reply gives a null V3Response and not an empty one.
		V3Response response = null;

		// Without this guard, the call to getAcknowledgement() below would raise a
		// NullPointerException on a null reply.
		if (incoming != null) {
			// A new response is made for each non-null reply; if the reply has no acknowledgement,
			// it is returned as the V3Response constructor left it.
			response = new V3Response();

			// The null and size checks keep get(0) from failing on a missing or empty list. Only
			// the first acknowledgement is used: with two in the list, the second is ignored. The
			// element is cast to the Acknowledgement interface and handed with the response to the
			// inherited setResponseAcknowledgement; an element of another class would raise a
			// ClassCastException.
			if (incoming.getAcknowledgement() != null && incoming.getAcknowledgement().size() > 0)
				setResponseAcknowledgement((Acknowledgement) incoming.getAcknowledgement().get(0), response);
		}
		// The result is null only when the incoming reply was null; otherwise it is the new
		// response, filled or not.
		return response;
	}
}
