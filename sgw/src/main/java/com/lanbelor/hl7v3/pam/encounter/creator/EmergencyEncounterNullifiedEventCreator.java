/*
 * Builds a PRPAMT403005UV02EncounterEvent that carries only a patient subject, class code ENC,
 * mood code EVN and an encounter code. Every participant, priority and location method is
 * overridden to do nothing. Callers can therefore drive this creator through the same sequence of
 * calls as the other encounter creators without adding those parts to this event.
 */
package com.lanbelor.hl7v3.pam.encounter.creator;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT403005UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT403005UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Class responsible for providing a mechanism to build an {@link PRPAMT403005UV02EncounterEvent}
 * class.
 */
public class EmergencyEncounterNullifiedEventCreator extends BasicEncounterEventCreator<PRPAMT403005UV02EncounterEvent> {

	public EmergencyEncounterNullifiedEventCreator() {
		super();
		this.encounterEvent = new PRPAMT403005UV02EncounterEvent();
		
		/*
		 * Build the request subject
		 */
		PRPAMT403005UV02Subject subject = new PRPAMT403005UV02Subject();
		// Links the inherited patient as it stands after super() into the subject, as the other
		// encounter creators do.
		subject.setPatient(patient);
		subject.setTypeCode(ParticipationTargetSubject.SBJ);
		
		encounterEvent.setSubject(subject);
		
		/*
		 * Build the default codes.
		 */
		encounterEvent.getClassCode().add("ENC");
		encounterEvent.getMoodCode().add("EVN");
		
	}
	
	/**
	 * The arguments are ignored and nothing is thrown, so code that feeds every creator the same
	 * participant data also works for this event type.
	 */
	@Override
	public void addEncounterAttender(II id, EN name) {
		// Do nothing
	}

	@Override
	public void setEncounterReferrer(II id, EN name) {
		// Do nothing
	}

	@Override
	public void addEncounterConsultant(II id, EN name) {
		// Do nothing
	}

	@Override
	public void setEncounterAdmitter(II id, EN name) {
		// Do nothing
	}
	
	@Override 
	public void setEncounterCode(CD code) {
		// The code is the only detail taken from callers here; it is converted from CD to CV
		// before being stored.
		encounterEvent.setCode(CodeCreator.createCode(code, CV.class));
	}

	@Override
	public void setEncounterPriorityCode(CE code) {
		// Do nothing
	}

	/**
	 * InvalidFieldException is declared only to match the interface; this body cannot throw it.
	 */
	@Override
	public void addEncounterLocation(CE personLocationType, II locationId,
			String wing, String room, String bed, String building, String floor) throws InvalidFieldException {
		// Do nothing
	}

}
