/*
 * Fills one PRPAMT401002UV02 encounter event that the constructor creates and stores in the
 * inherited encounterEvent field, and every other method writes into that same object. The
 * constructor links the patient held in the inherited patient field as subject with type code SBJ
 * and adds class code ENC and mood code EVN. Attenders, consultants, locations and priority codes
 * are gathered in lists across calls. Referrer, admitter and code are single values that each call
 * overwrites. Participant objects come from the datatype creator helpers, each given the 401002
 * class to build.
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
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

public class AmbulatoryEncounterRevisedEventCreator extends BasicEncounterEventCreator<PRPAMT401002UV02EncounterEvent> {

    public AmbulatoryEncounterRevisedEventCreator() {
        // The base constructor has already run when this line executes, so the patient passed to
        // the subject below is the value the base class holds at that moment; reassigning the
        // field afterwards does not change this subject.
        encounterEvent = new PRPAMT401002UV02EncounterEvent();

        /**
         * Patient
         */
        PRPAMT401002UV02Subject subject = new PRPAMT401002UV02Subject();
        subject.setPatient(patient);
        subject.setTypeCode(ParticipationTargetSubject.SBJ);
        encounterEvent.setSubject(subject);

        /**
         * Encounter
         */
        encounterEvent.getClassCode().add("ENC");
        // One class code and one mood code are appended here; nothing else in this class adds to
        // or clears these lists.
        encounterEvent.getMoodCode().add("EVN");
    }

    /**
     * Add attender to encounter
     *
     * @param id
     * @param name
     * @throws InvalidFieldException
     */
    @Override
    public void addEncounterAttender(II id, EN name) throws InvalidFieldException {
        // The attender is created before addIfNotNull is called and is then passed with the
        // event's attender list, so attenders pile up over repeated calls; an
        // InvalidFieldException from the creator leaves that list untouched.
        CommandUtils.addIfNotNull(encounterEvent.getAttender(),
                AttenderCreator.createAttender(id, name, PRPAMT401002UV02Attender.class));
    }

    /**
     * Set referrer for encounter
     *
     * @param id
     * @param name
     * @throws InvalidFieldException
     */
    @Override
    public void setEncounterReferrer(II id, EN name) throws InvalidFieldException {
        // When the creator returns null, the guard below skips the setter, so a referrer set
        // earlier survives instead of being wiped.
        PRPAMT401002UV02Referrer referrer = ReferrerCreator.createReferrer(id, name, PRPAMT401002UV02Referrer.class);
        if (referrer != null) {
            // The setter expects the object-factory wrapper rather than the referrer itself; each
            // non-null call replaces the previous referrer.
            encounterEvent.setReferrer(
                    ObjectFactories.peconsumerObjectFactory
                    .createPRPAMT401002UV02EncounterEventReferrer(referrer));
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
        // Like attenders, each consultant is newly built for this message type and passed with the
        // consultant list to addIfNotNull, so calls add up rather than overwrite.
        CommandUtils.addIfNotNull(encounterEvent.getConsultant(),
                ConsultantCreator.createConsultant(id, name, PRPAMT401002UV02Consultant.class));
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
        PRPAMT401002UV02Admitter admitter
                = AdmitterCreator.createAdmitter(id, name, PRPAMT401002UV02Admitter.class);
        if (admitter != null) {
            // The admitter reaches this point only when it is non-null; it is wrapped by the
            // shared factory and replaces any admitter set earlier.
            encounterEvent.setAdmitter(
                    ObjectFactories.peconsumerObjectFactory
                    .createPRPAMT401002UV02EncounterEventAdmitter(admitter));
        }
    }

    /**
     * Set reason for encounter
     *
     * @param code Reason
     */
    @Override
    public void setEncounterCode(CD code) {
        // The CD is converted into a CV and set with no null check, so whatever createCode yields,
        // including for a null CD, becomes the current code.
        encounterEvent.setCode(
                CodeCreator.createCode(code, CV.class));
    }

    /**
     * Set priority code for encounter
     *
     * @param code Priority code
     */
    @Override
    public void setEncounterPriorityCode(CE code) {
        // Null is ignored; any other CE is appended unchanged and without deduplication, so three
        // calls with non-null codes leave three entries.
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
        // One LocationCreator call receives all seven parts plus the 401002 location class, and
        // its result is passed with the location list to addIfNotNull, so each call may add a
        // further location.
        CommandUtils.addIfNotNull(encounterEvent.getLocation(),
                LocationCreator.createLocation(personLocationType, locationId,
                        wing, room, bed, building, floor,
                        PRPAMT401002UV02Location1.class));
    }

}
