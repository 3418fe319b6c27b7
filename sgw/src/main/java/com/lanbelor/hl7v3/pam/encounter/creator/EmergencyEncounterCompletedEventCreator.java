/*
 * Builds a PRPAMT403003UV02EncounterEvent piece by piece. The constructor creates the event, links
 * a subject holding the inherited patient, and sets class code ENC and mood code EVN. Each
 * overridden method then writes one part into that same inherited encounterEvent. Attenders,
 * consultants, priority codes and locations go into collections, so repeated calls add entries.
 * The referrer, admitter and code are single values that a later call overwrites.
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
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Class responsible for providing a mechanism to build an {@link PRPAMT403003UV02EncounterEvent}
 * class.
 */
public class EmergencyEncounterCompletedEventCreator extends BasicEncounterEventCreator<PRPAMT403003UV02EncounterEvent> {

	public EmergencyEncounterCompletedEventCreator() {
		super();
		// The event has to exist before the subject and default codes below can be attached, and
		// every later builder call writes into this one instance.
		this.encounterEvent = new PRPAMT403003UV02EncounterEvent();
		
		/*
		 * Build the request subject
		 */
		PRPAMT403003UV02Subject subject = new PRPAMT403003UV02Subject();
		// Takes the patient field as it stands once super() has returned; this subject is what
		// ties the event to that patient.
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
		// The shared attender creator is told which concrete class to instantiate, so the same
		// creator serves every event variant; each call may add one more attender.
		CommandUtils.addIfNotNull(encounterEvent.getAttender(), AttenderCreator.createAttender(id, name, PRPAMT403003UV02Attender.class));
	}

	@Override
	public void setEncounterReferrer(II id, EN name) throws InvalidFieldException {
		// When the creator returns null, any earlier referrer stays in place. A non-null one is
		// wrapped by the shared object factory and replaces it.
		PRPAMT403003UV02Referrer referrer = ReferrerCreator.createReferrer(id, name, PRPAMT403003UV02Referrer.class);
		if (referrer != null) {
			encounterEvent.setReferrer(ObjectFactories.peconsumerObjectFactory.createPRPAMT403003UV02EncounterEventReferrer(referrer));
		}
	}

	@Override
	public void addEncounterConsultant(II id, EN name) throws InvalidFieldException {
		CommandUtils.addIfNotNull(encounterEvent.getConsultant(), ConsultantCreator.createConsultant(id, name, PRPAMT403003UV02Consultant.class));
	}

	@Override
	public void setEncounterAdmitter(II id, EN name) throws InvalidFieldException {
		// Same pattern as the referrer: only a non-null admitter, wrapped by the object factory,
		// overwrites the current one.
		PRPAMT403003UV02Admitter admitter = AdmitterCreator.createAdmitter(id, name, PRPAMT403003UV02Admitter.class);
		if (admitter != null) {
			this.encounterEvent.setAdmitter(ObjectFactories.peconsumerObjectFactory
					.createPRPAMT403003UV02EncounterEventAdmitter(admitter));
		}
	}
	
	@Override 
	public void setEncounterCode(CD code) {
		// The incoming CD goes through the code creator to produce a CV instance, and that CV
		// becomes the event code, replacing any earlier one.
		encounterEvent.setCode(CodeCreator.createCode(code, CV.class));
	}

	@Override
	public void setEncounterPriorityCode(CE code) {
		// A null code is skipped. Each non-null code is appended, so two calls leave two priority
		// codes on the event.
		if (code != null) {
			this.encounterEvent.getPriorityCode().add(code);
		}
	}

	@Override
	public void addEncounterLocation(CE personLocationType, II locationId,
			String wing, String room, String bed, String building, String floor) throws InvalidFieldException {
		// The type, identifier and five address parts are combined by the location creator into
		// one 403003 location, which is then offered to the location collection.
		CommandUtils.addIfNotNull(this.encounterEvent.getLocation(), LocationCreator.createLocation(personLocationType, locationId, wing, room, bed, building, floor, PRPAMT403003UV02Location1.class));
	}

}
