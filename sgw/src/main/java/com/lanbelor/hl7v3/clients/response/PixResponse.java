package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.II;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a PIX manager: the patient's ids and the ids of the person's other ids.
 */
public class PixResponse extends V3Response {

    private final List<II> patientIds = new ArrayList<II>();
    private final List<II> otherIds = new ArrayList<II>();

    public List<II> getPatientIds() {
        return patientIds;
    }

    public List<II> getOtherIds() {
        return otherIds;
    }
}
