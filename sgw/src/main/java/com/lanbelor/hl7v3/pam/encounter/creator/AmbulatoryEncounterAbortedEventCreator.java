package com.lanbelor.hl7v3.pam.encounter.creator;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.pam.datatype.creator.AttenderCreator;
import com.lanbelor.hl7v3.pam.datatype.creator.LocationCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Builds the aborted ambulatory encounter event. Only attenders, the reason code and locations are
 * written; referrer, consultant, admitter and priority calls are accepted and ignored.
 */
public class AmbulatoryEncounterAbortedEventCreator extends BasicEncounterEventCreator<PRPAMT401004UV02EncounterEvent> {

    public AmbulatoryEncounterAbortedEventCreator() {
        // The event is created first because the subject below and every add or set method write
        // into it.
        encounterEvent = new PRPAMT401004UV02EncounterEvent();

        /**
         * Patient
         */
        PRPAMT401004UV02Subject subject = new PRPAMT401004UV02Subject();
        // The subject holds the patient reference returned at construction; reassigning the base
        // class's patient afterwards does not rebind it.
        subject.setPatient(getPatient());
        subject.setTypeCode(ParticipationTargetSubject.SBJ);
        encounterEvent.setSubject(subject);

        /**
         * Encounter
         */
        encounterEvent.getClassCode().add("ENC");
        // Appended only here, so each instance starts with exactly one class code and one mood
        // code.
        encounterEvent.getMoodCode().add("EVN");
    }

    /**
     * Add attender to encounter
     *
     * @param id Attender ID
     * @param name Attender name
     * @throws InvalidFieldException
     */
    @Override
    public void addEncounterAttender(II id, EN name) throws InvalidFieldException {
        // Each call appends a further attender; a null result from the creator adds nothing.
        CommandUtils.addIfNotNull(encounterEvent.getAttender(),
                AttenderCreator.createAttender(id, name, PRPAMT401004UV02Attender.class));
    }

    /**
     * Method not applicable for current message
     *
     * @param id
     * @param name
     */
    @Override
    public void setEncounterReferrer(II id, EN name) {
        // Do nothing
    }

    /**
     * Method not applicable for current message
     *
     * @param id
     * @param name
     */
    @Override
    public void addEncounterConsultant(II id, EN name) {
        // Do nothing
    }

    /**
     * Method not applicable for current message.
     *
     * @param id
     * @param name
     */
    @Override
    public void setEncounterAdmitter(II id, EN name) {
        // Do nothing
    }

    /**
     * Method not applicable for current message.
     *
     * @param code
     * @throws InvalidFieldException
     */
    @Override
    public void setEncounterPriorityCode(CE code) throws InvalidFieldException {
        // Do nothing
    }

    /**
     * Set reason for encounter.
     *
     * @param code Reason for encounter
     *
     * @throws InvalidFieldException
     */
    @Override
    public void setEncounterCode(CD code) throws InvalidFieldException {
        // Set reason
        encounterEvent.setCode(
                CodeCreator.createCode(code, CV.class));
    }

    /**
     * Add location to encounter.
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
        // Locations accumulate across calls like attenders. The message-specific class tells the
        // creator which type to build.
        CommandUtils.addIfNotNull(encounterEvent.getLocation(),
                LocationCreator.createLocation(personLocationType, locationId,
                        wing, room, bed, building, floor,
                        PRPAMT401004UV02Location1.class));
    }
}
