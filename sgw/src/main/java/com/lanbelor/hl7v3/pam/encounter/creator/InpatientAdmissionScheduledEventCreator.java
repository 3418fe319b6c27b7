/*
 * Builds a PRPAMT412001UV02EncounterAppointment through the shared encounter creator interface,
 * starting from the same patient subject and ENC class code as the emergency creators. Unlike
 * those, the attender, referrer, admitter, location, priority code and id here are single-valued.
 * Each is wrapped by the object factory or set directly, and a later call replaces an earlier one.
 * Only consultants accumulate. The code and priority code are stored exactly as passed, with no
 * conversion or null check.
 */
package com.lanbelor.hl7v3.pam.encounter.creator;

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
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02EncounterAppointment;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Class responsible for providing a mechanism to build an
 * {@link PRPAMT412001UV02EncounterAppointment} class.
 */
public class InpatientAdmissionScheduledEventCreator extends BasicEncounterEventCreator<PRPAMT412001UV02EncounterAppointment> {

	public InpatientAdmissionScheduledEventCreator() {
		super();
		
		// The appointment gets the same subject setup and class code as the emergency events,
		// but mood APT.
		this.encounterEvent = new PRPAMT412001UV02EncounterAppointment();
		
		/*
		 * Build the request subject
		 */
		PRPAMT412001UV02Subject subject = new PRPAMT412001UV02Subject();
		// Links the inherited patient, as left by super(), into the appointment subject.
		subject.setPatient(patient);
		subject.setTypeCode(ParticipationTargetSubject.SBJ);

		this.encounterEvent.setSubject(subject);

		/*
		 * Build the default codes.
		 */
		this.encounterEvent.getClassCode().add("ENC");
		this.encounterEvent.getMoodCode().add("APT");

	}

	@Override
	public void addEncounterAttender(II id, EN name) throws InvalidFieldException {
		// The attender is a single value here rather than a collection. A later non-null attender
		// replaces the earlier one, while a null result from the creator keeps it.
		PRPAMT412001UV02Attender attender = AttenderCreator.createAttender(id, name, PRPAMT412001UV02Attender.class);
		if (attender != null) {
			this.encounterEvent.setAttender(ObjectFactories.peconsumerObjectFactory.createPRPAMT412001UV02EncounterAppointmentAttender(attender));
		}	
	}

	@Override
	public void setEncounterReferrer(II id, EN name) throws InvalidFieldException {
		PRPAMT412001UV02Referrer referrer = ReferrerCreator.createReferrer(id, name, PRPAMT412001UV02Referrer.class);
		if (referrer != null) {
			// Wrapped by the object factory with the appointment-specific method and set only when
			// the creator returns a referrer.
			this.encounterEvent.setReferrer(ObjectFactories.peconsumerObjectFactory.createPRPAMT412001UV02EncounterAppointmentReferrer(referrer));
		}
	}

	@Override
	public void addEncounterConsultant(II id, EN name) throws InvalidFieldException {
		// Consultants are the only participants that keep a collection on the appointment, so
		// repeated calls can add several.
		CommandUtils.addIfNotNull(this.encounterEvent.getConsultant(), ConsultantCreator.createConsultant(id, name, PRPAMT412001UV02Consultant.class));
	}

	@Override
	public void setEncounterAdmitter(II id, EN name) throws InvalidFieldException {
		PRPAMT412001UV02Admitter admitter = AdmitterCreator.createAdmitter(id, name, PRPAMT412001UV02Admitter.class);
		if (admitter != null) {
			// Follows the referrer pattern: a non-null admitter is wrapped by the object factory
			// and replaces any earlier one.
			this.encounterEvent.setAdmitter(ObjectFactories.peconsumerObjectFactory
					.createPRPAMT412001UV02EncounterAppointmentAdmitter(admitter));
		}
		
	}

	@Override
	public void setEncounterCode(CD code) {
		// The CD is stored as given, without the CV conversion the emergency creators apply.
		this.encounterEvent.setCode(code);
	}

	@Override
	public void setEncounterPriorityCode(CE code) {
		// No null check is made, so a null argument goes straight to the setter. A non-null code
		// replaces any earlier priority code instead of being appended.
		this.encounterEvent.setPriorityCode(code);
	}

	@Override
	public void addEncounterLocation(CE personLocationType, II locationId,
			String wing, String room, String bed, String building, String floor) throws InvalidFieldException {
		// Builds one 412001 location. Only a non-null result is wrapped by the object factory, and
		// it replaces any location set by an earlier call.
		PRPAMT412001UV02Location1 location = LocationCreator.createLocation(personLocationType, locationId, wing, room, bed, building, floor, PRPAMT412001UV02Location1.class);
		if (location != null) {
			this.encounterEvent.setLocation(ObjectFactories.peconsumerObjectFactory.createPRPAMT412001UV02EncounterAppointmentLocation(location));
		}
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.hl7v3.pam.encounter.creator.EncounterEventCreator#addEncounterId(com.lanbelor.hl7v3.ws.common.II)
	 */
	@Override
	public void addEncounterId(II encounterId) {
		// The appointment holds one id, so despite the method name each call replaces the previous
		// id rather than adding to it.
		this.encounterEvent.setId(encounterId);
	}	
}
