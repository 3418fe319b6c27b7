/*
 * Builds a PRPAMT403002UV02EncounterEvent through the same steps as the other emergency encounter
 * creators. The constructor prepares the inherited encounterEvent with a patient subject, class
 * code ENC and mood code EVN. Every later call fills in one part of that instance. Participant and
 * location objects come from shared creators that receive the 403002 class to instantiate.
 * Attenders, consultants, priority codes and locations accumulate across calls, while the
 * referrer, admitter and code are replaced.
 */
package com.lanbelor.hl7v3.pam.encounter.creator;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.pam.datatype.creator.AdmitterCreator;
import com.lanbelor.hl7v3.pam.datatype.creator.AttenderCreator;
import com.lanbelor.hl7v3.pam.datatype.creator.ConsultantCreator;
import com.lanbelor.hl7v3.pam.datatype.creator.LocationCreator;
import com.lanbelor.hl7v3.pam.datatype.creator.ReferrerCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Class responsible for providing a mechanism to build an {@link PRPAMT403002UV02EncounterEvent}
 * class.
 */
public class EmergencyEncounterRevisedEventCreator extends BasicEncounterEventCreator<PRPAMT403002UV02EncounterEvent> {

	public EmergencyEncounterRevisedEventCreator() {
		super();
		// Created before the subject and codes so that they have an instance to attach to; all
		// overrides below modify this instance.
		this.encounterEvent = new PRPAMT403002UV02EncounterEvent();
		
		/*
		 * Build the request subject
		 */
		PRPAMT403002UV02Subject subject = new PRPAMT403002UV02Subject();
		// The subject wraps the inherited patient as set up by super(), linking it to the event
		// with type code SBJ.
		subject.setPatient(patient);
		subject.setTypeCode(ParticipationTargetSubject.SBJ);
		
		encounterEvent.setSubject(subject);
		
		/*
		 * Build the default codes.
		 */
		encounterEvent.getClassCode().add("ENC");
		encounterEvent.getMoodCode().add("EVN");
		
	}
	
	@Override
	public void addEncounterAttender(II id, EN name) throws InvalidFieldException {
		// Each call may contribute one more attender, built as a 403002 attender from the
		// identifier and name.
		CommandUtils.addIfNotNull(encounterEvent.getAttender(), AttenderCreator.createAttender(id, name, PRPAMT403002UV02Attender.class));
	}

	@Override
	public void setEncounterReferrer(II id, EN name) throws InvalidFieldException {
		// A null referrer from the creator leaves the current one untouched. Otherwise the
		// referrer is wrapped by the object factory and overwrites the previous value.
		PRPAMT403002UV02Referrer referrer = ReferrerCreator.createReferrer(id, name, PRPAMT403002UV02Referrer.class);
		if (referrer != null) {
			encounterEvent.setReferrer(ObjectFactories.peconsumerObjectFactory.createPRPAMT403002UV02EncounterEventReferrer(referrer));
		}
	}

	@Override
	public void addEncounterConsultant(II id, EN name) throws InvalidFieldException {
		CommandUtils.addIfNotNull(encounterEvent.getConsultant(), ConsultantCreator.createConsultant(id, name, PRPAMT403002UV02Consultant.class));
	}

	@Override
	public void setEncounterAdmitter(II id, EN name) throws InvalidFieldException {
		// Handled the same way as the referrer: a single admitter, wrapped by the object factory
		// and set only when the creator returns one.
		PRPAMT403002UV02Admitter admitter = AdmitterCreator.createAdmitter(id, name, PRPAMT403002UV02Admitter.class);
		if (admitter != null) {
			this.encounterEvent.setAdmitter(ObjectFactories.peconsumerObjectFactory
					.createPRPAMT403002UV02EncounterEventAdmitter(admitter));
		}
	}
	
	@Override 
	public void setEncounterCode(CD code) {
		// The CD argument is converted to a CV by the code creator before it becomes the event
		// code.
		encounterEvent.setCode(CodeCreator.createCode(code, CV.class));
	}

	@Override
	public void setEncounterPriorityCode(CE code) {
		// Null codes are skipped. Non-null codes are appended, so this setter can leave several
		// priority codes after repeated calls.
		if (code != null) {
			this.encounterEvent.getPriorityCode().add(code);
		}
	}

	@Override
	public void addEncounterLocation(CE personLocationType, II locationId,
			String wing, String room, String bed, String building, String floor) throws InvalidFieldException {
		// All seven location arguments are handed to the location creator together with the 403002
		// location class. The result joins the event's location collection.
		CommandUtils.addIfNotNull(this.encounterEvent.getLocation(), LocationCreator.createLocation(personLocationType, locationId, wing, room, bed, building, floor, PRPAMT403002UV02Location1.class));
	}

}
