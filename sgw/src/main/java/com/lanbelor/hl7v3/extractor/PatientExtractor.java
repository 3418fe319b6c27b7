package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Person;
import com.lanbelor.hl7v3.ws.interfaces.PersonalRelationship;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads parts of a patient.
 */
public class PatientExtractor {

    /** The patient's ids followed by the ids of the person's other ids (other domains). */
    public static List<II> extractGroupedIDs(Patient patient) {
        List<II> ret = new ArrayList<II>();
        if (patient == null) {
            return ret;
        }
        ret.addAll(patient.getId());
        Person person = person(patient);
        if (person != null) {
            for (Object o : person.getAsOtherIDs()) {
                ret.addAll(((OtherIDs) o).getId());
            }
        }
        return ret;
    }

    /** The first personal relationship of the person with the given code; null if none. */
    public static PersonalRelationship extractPersonalRelationship(Patient patient, String code) {
        Person person = person(patient);
        if (person != null && code != null) {
            for (Object o : person.getPersonalRelationship()) {
                PersonalRelationship r = (PersonalRelationship) o;
                if (r.getCode() != null && code.equals(r.getCode().getCode())) {
                    return r;
                }
            }
        }
        return null;
    }

    private static Person person(Patient patient) {
        if (patient != null && patient.getPatientPerson() != null && patient.getPatientPerson().getValue() instanceof Person) {
            return (Person) patient.getPatientPerson().getValue();
        }
        return null;
    }
}
