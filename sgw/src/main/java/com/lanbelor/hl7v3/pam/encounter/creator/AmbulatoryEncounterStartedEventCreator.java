/*
 * Assembles a PRPAMT401001UV02 encounter event, created in the constructor and kept in the
 * inherited encounterEvent field, which all methods below modify directly. The constructor sets
 * the patient from the inherited patient field as subject with type code SBJ and tags the event
 * with class code ENC and mood code EVN. Attenders, consultants, locations and priority codes are
 * list-valued and build up over calls. Referrer, admitter and code hold one value each, and the
 * latest call wins. The datatype creator helpers build each participant from an id and a name,
 * given the 401001 class to produce.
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
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

public class AmbulatoryEncounterStartedEventCreator extends BasicEncounterEventCreator<PRPAMT401001UV02EncounterEvent> {

    /**
     * Ambulatory encounter context constructor
     *
     */
    public AmbulatoryEncounterStartedEventCreator() {
        // The base constructor finishes before this body runs, so the patient read below is the
        // base class's value at that point; the subject keeps that reference even if the field is
        // reassigned later.
        encounterEvent = new PRPAMT401001UV02EncounterEvent();

        /**
         * Patient
         */
        PRPAMT401001UV02Subject subject = new PRPAMT401001UV02Subject();
        subject.setPatient(patient);
        subject.setTypeCode(ParticipationTargetSubject.SBJ);
        encounterEvent.setSubject(subject);

        /**
         * Encounter
         */
        encounterEvent.getClassCode().add("ENC");
        // Exactly one class code and one mood code are appended here, and no other method in this
        // class changes them.
        encounterEvent.getMoodCode().add("EVN");
    }

    /**
     * Add attender to encounter context
     *
     * @param id
     * @param name
     * @throws InvalidFieldException
     */
    @Override
    public void addEncounterAttender(II id, EN name) throws InvalidFieldException {
        // The attender is produced first and then passed with the live attender list to
        // addIfNotNull, so calls collect attenders; if the creator throws InvalidFieldException,
        // the list is left as it was.
        CommandUtils.addIfNotNull(encounterEvent.getAttender(),
                AttenderCreator.createAttender(id, name, PRPAMT401001UV02Attender.class));
    }

    /**
     * Set referrer for encounter context
     *
     * @param id
     * @param name
     * @throws InvalidFieldException
     */
    @Override
    public void setEncounterReferrer(II id, EN name) throws InvalidFieldException {
        // Because of the null check below, a creator result of null keeps any referrer from an
        // earlier call instead of removing it.
        PRPAMT401001UV02Referrer referrer = ReferrerCreator.createReferrer(id, name, PRPAMT401001UV02Referrer.class);
        if (referrer != null) {
            // The factory wrapper, not the bare referrer, is what the setter takes; a further
            // non-null call overwrites this referrer.
            encounterEvent.setReferrer(
                    ObjectFactories.peconsumerObjectFactory
                    .createPRPAMT401001UV02EncounterEventReferrer(referrer));
        }
    }

    /**
     * Add consultant to encounter
     *
     * @param id
     * @param name
     * @throws InvalidFieldException
     */
    @Override
    public void addEncounterConsultant(II id, EN name) throws InvalidFieldException {
        // Each call builds one more 401001 consultant and passes it with the consultant list to
        // addIfNotNull, mirroring attenders, so consultants accumulate.
        CommandUtils.addIfNotNull(encounterEvent.getConsultant(),
                ConsultantCreator.createConsultant(id, name, PRPAMT401001UV02Consultant.class));
    }

    /**
     * Set admitter for encounter
     *
     * @param id
     * @param name
     * @throws InvalidFieldException
     */
    @Override
    public void setEncounterAdmitter(II id, EN name) throws InvalidFieldException {
        PRPAMT401001UV02Admitter admitter = AdmitterCreator.createAdmitter(id, name, PRPAMT401001UV02Admitter.class);
        if (admitter != null) {
            // A non-null admitter is wrapped by the shared factory and set, replacing any earlier
            // admitter; a null result leaves the old one in place.
            encounterEvent.setAdmitter(
                    ObjectFactories.peconsumerObjectFactory
                    .createPRPAMT401001UV02EncounterEventAdmitter(admitter));
        }
    }

    /**
     * Set reason for encounter
     *
     * @param code Reason
     */
    @Override
    public void setEncounterCode(CD code) {
        // With no null check, the CV that createCode builds from the CD replaces the code on every
        // call, whatever it returns.
        encounterEvent.setCode(CodeCreator.createCode(code, CV.class));
    }

    /**
     * Set priority code for encounter
     *
     * @param code Priority code
     */
    @Override
    public void setEncounterPriorityCode(CE code) {
        // A null CE is dropped; a non-null one is appended unchanged, and duplicates are kept, so
        // calling twice with the same code gives two entries.
        if (code != null) {
            encounterEvent.getPriorityCode().add(code);
        }
    }

    /**
     * Add location to encounter
     *
     * @param personLocationType Location type
     * @param locationId Location ID
     * @param wing Wing
     * @param room Room
     * @param bed Bed
     * @param building Building
     * @param floor Floor
     *
     * @throws InvalidFieldException
     */
    @Override
    public void addEncounterLocation(CE personLocationType,
            II locationId, String wing, String room,
            String bed, String building, String floor) throws InvalidFieldException {
        // The seven location parts and the 401001 location class go into one LocationCreator call,
        // and its result is passed with the location list to addIfNotNull, so successive calls can
        // add several locations.
        CommandUtils.addIfNotNull(encounterEvent.getLocation(),
                LocationCreator.createLocation(personLocationType, locationId,
                        wing, room, bed, building, floor,
                        PRPAMT401001UV02Location1.class));
    }
}
