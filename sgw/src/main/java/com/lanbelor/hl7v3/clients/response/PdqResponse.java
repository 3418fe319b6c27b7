package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a PDQ supplier: the patients found, the query response code (OK, NF, AE, ...), the
 * remaining quantity and the query id to continue or cancel with.
 */
public class PdqResponse extends V3Response {

    private final List<Patient> patients;
    private final CS queryResponseCode;
    private final INT resultRemainingQuantity;
    private final II queryId;

    public PdqResponse(List<Patient> patients, CS queryResponseCode, INT resultTotalQuantity, INT resultCurrentQuantity,
            INT resultRemainingQuantity, II queryId) {
        this(patients, queryResponseCode, resultTotalQuantity, resultCurrentQuantity, resultRemainingQuantity, queryId, null, null);
    }

    public PdqResponse(List<Patient> patients, CS queryResponseCode, INT resultTotalQuantity, INT resultCurrentQuantity,
            INT resultRemainingQuantity, II queryId, List<CE> detectedIssueTriggers, List<CD> detectedIssueMitigations) {
        this.patients = patients != null ? patients : new ArrayList<Patient>();
        this.queryResponseCode = queryResponseCode;
        this.resultRemainingQuantity = resultRemainingQuantity;
        this.queryId = queryId;
    }

    public List<Patient> getPatients() {
        return patients;
    }

    public CS getQueryResponseCode() {
        return queryResponseCode;
    }

    public INT getResultRemainingQuantity() {
        return resultRemainingQuantity;
    }

    public II getQueryId() {
        return queryId;
    }
}
