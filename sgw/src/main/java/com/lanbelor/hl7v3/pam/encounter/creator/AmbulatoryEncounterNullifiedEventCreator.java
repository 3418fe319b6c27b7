package com.lanbelor.hl7v3.pam.encounter.creator;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT401005UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT401005UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;

/**
 * Builds the nullified ambulatory encounter event. Only the reason code is written. Every
 * participant, location and priority call is accepted and discarded, so callers can run the full
 * sequence of calls unchanged.
 */
public class AmbulatoryEncounterNullifiedEventCreator extends BasicEncounterEventCreator<PRPAMT401005UV02EncounterEvent> {

    public AmbulatoryEncounterNullifiedEventCreator() {
        // Created first because the subject and the reason setter write into this event.
        encounterEvent = new PRPAMT401005UV02EncounterEvent();

        /**
         * Patient
         */
        PRPAMT401005UV02Subject subject = new PRPAMT401005UV02Subject();
        // Takes the patient field as it stands now; a later reassignment does not rebind this
        // subject.
        subject.setPatient(patient);
        subject.setTypeCode(ParticipationTargetSubject.SBJ);
        encounterEvent.setSubject(subject);

        /**
         * Encounter
         */
        encounterEvent.getClassCode().add("ENC");
        // Appended once, so each instance carries one class code and one mood code.
        encounterEvent.getMoodCode().add("EVN");
    }

    /**
     * Method not applicable for current message
     *
     * @param id
     * @param name
     */
    @Override
    public void addEncounterAttender(II id, EN name) {
        // Do nothing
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
     * Method not applicable for current message
     *
     * @param id
     * @param name
     */
    @Override
    public void setEncounterAdmitter(II id, EN name) {
        // Do nothing
    }

    /**
     * Set reason for encounter.
     *
     * @param code Reason for encounter
     */
    @Override
    public void setEncounterCode(CD code) {
        // Set reason
        encounterEvent.setCode(
                CodeCreator.createCode(code, CV.class));
    }

    /**
     * Method not applicable for current message
     *
     * @param personLocationType
     * @param locationId
     * @param wing
     * @param room
     * @param bed
     * @param building
     * @param floor
     * @throws InvalidFieldException
     */
    @Override
    public void addEncounterLocation(CE personLocationType, II locationId,
            String wing, String room, String bed,
            String building, String floor) throws InvalidFieldException {
        // nothing
    }

    /**
     * Method not applicable for current message
     *
     * @param code
     */
    @Override
    public void setEncounterPriorityCode(CE code) {
        // Do nothing
    }

}
