/*
 * Builds a PRPAMT403001UV02EncounterEvent for callers that use the shared encounter creator
 * interface. The constructor fills the inherited encounterEvent with a subject for the inherited
 * patient and with class code ENC and mood code EVN. Each override then adds or sets one detail on
 * that object. Attenders, consultants, priority codes and locations can gather several entries.
 * The referrer, admitter and code hold one value, and the last call wins.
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
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Class responsible for providing a mechanism to build an {@link PRPAMT403001UV02EncounterEvent}
 * class.
 */
public class EmergencyEncounterStartedEventCreator extends BasicEncounterEventCreator<PRPAMT403001UV02EncounterEvent> {
	
	/**
	 * Default constructor.
	 */
	public EmergencyEncounterStartedEventCreator() {
		super();
		// Must run before the subject and default codes are attached; every method below relies on
		// this instance being present.
		this.encounterEvent = new PRPAMT403001UV02EncounterEvent();
		
		/*
		 * Build the request subject
		 */
		PRPAMT403001UV02Subject subject = new PRPAMT403001UV02Subject();
		// Uses the inherited patient after super() has run, so whatever patient the builder holds
		// becomes the event subject.
		subject.setPatient(patient);
		subject.setTypeCode(ParticipationTargetSubject.SBJ);
		
		this.encounterEvent.setSubject(subject);
		
		/*
		 * Build the default codes.
		 */
		this.encounterEvent.getClassCode().add("ENC");
		this.encounterEvent.getMoodCode().add("EVN");

	}


	@Override
	public void addEncounterAttender(II id, EN name) throws InvalidFieldException {
		// The attender creator instantiates the 403001 attender class from the identifier and
		// name; a call may add another attender to those already present.
		CommandUtils.addIfNotNull(this.encounterEvent.getAttender(), AttenderCreator.createAttender(id, name, PRPAMT403001UV02Attender.class));
	}

	@Override
	public void setEncounterReferrer(II id, EN name) throws InvalidFieldException {
		// When no referrer is produced, the previous one remains. A produced referrer is wrapped
		// by the object factory and replaces it.
		PRPAMT403001UV02Referrer referrer = ReferrerCreator.createReferrer(id, name, PRPAMT403001UV02Referrer.class);
		if (referrer != null) {
			this.encounterEvent.setReferrer(ObjectFactories.peconsumerObjectFactory.createPRPAMT403001UV02EncounterEventReferrer(referrer));
		}
	}

	@Override
	public void addEncounterConsultant(II id, EN name) throws InvalidFieldException {
		CommandUtils.addIfNotNull(this.encounterEvent.getConsultant(), ConsultantCreator.createConsultant(id, name, PRPAMT403001UV02Consultant.class));
	}

	@Override
	public void setEncounterAdmitter(II id, EN name) throws InvalidFieldException {
		// Like the referrer, a single admitter that is set only when the creator returns one.
		PRPAMT403001UV02Admitter admitter = AdmitterCreator.createAdmitter(id, name, PRPAMT403001UV02Admitter.class);
		if (admitter != null) {
			this.encounterEvent.setAdmitter(ObjectFactories.peconsumerObjectFactory
					.createPRPAMT403001UV02EncounterEventAdmitter(admitter));
		}
	}

	@Override
	public void setEncounterCode(CD code) {
		// Converts the CD into a CV through the code creator and stores it as the event code.
		this.encounterEvent.setCode(CodeCreator.createCode(code, CV.class));
	}

	@Override
	public void setEncounterPriorityCode(CE code) {
		// A null code adds nothing. With two non-null calls the event ends up holding both codes
		// in call order.
		if (code != null) {
			this.encounterEvent.getPriorityCode().add(code);
		}
	}

	@Override
	public void addEncounterLocation(CE personLocationType, II locationId,
			String wing, String room, String bed, String building, String floor) throws InvalidFieldException {
		// The seven location arguments are turned into a 403001 location by the shared location
		// creator and offered to the event's location collection.
		CommandUtils.addIfNotNull(this.encounterEvent.getLocation(), LocationCreator.createLocation(personLocationType, locationId, wing, room, bed, building, floor, PRPAMT403001UV02Location1.class));
	}

}
