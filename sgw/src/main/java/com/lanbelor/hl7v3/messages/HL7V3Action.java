/*
 * Maps each HL7 v3 SOAP action URI to its interaction and to the action URI its reply is sent
 * with; forName looks up an incoming action by exact string comparison, and responseAction gives
 * the action of the reply.
 */
package com.lanbelor.hl7v3.messages;

/**
 * The SOAP actions of the HL7 v3 interactions and the action of their reply.
 */
public enum HL7V3Action {

    /**
     * The three patient feed interactions, like a query cancel, are all answered with the same
     * accept acknowledgement action.
     */
    PATIENT_INSERT("urn:hl7-org:v3:PRPA_IN201301UV02", "urn:hl7-org:v3:MCCI_IN000002UV01"),
    PATIENT_UPDATE("urn:hl7-org:v3:PRPA_IN201302UV02", "urn:hl7-org:v3:MCCI_IN000002UV01"),
    PATIENT_MERGE("urn:hl7-org:v3:PRPA_IN201304UV02", "urn:hl7-org:v3:MCCI_IN000002UV01"),
    PIX_QUERY("urn:hl7-org:v3:PRPA_IN201309UV02", "urn:hl7-org:v3:PRPA_IN201310UV02"),
    PDQ_QUERY("urn:hl7-org:v3:PRPA_IN201305UV02", "urn:hl7-org:v3:PRPA_IN201306UV02"),
    PDQ_QUERY_Continue("urn:hl7-org:v3:QUQI_IN000003UV01_Continue", "urn:hl7-org:v3:PRPA_IN201306UV02"),
    PDQ_QUERY_Cancel("urn:hl7-org:v3:QUQI_IN000003UV01_Cancel", "urn:hl7-org:v3:MCCI_IN000002UV01");

    private final String action;
    private final String responseAction;

    HL7V3Action(String action, String responseAction) {
        this.action = action;
        this.responseAction = responseAction;
    }

    /** The action of the SOAP action string; null if none matches. */
    public static HL7V3Action forName(String soapAction) {
        // Scans in declaration order; a null argument matches nothing, since equals(null) is
        // false.
        for (HL7V3Action a : values()) {
            if (a.action.equals(soapAction)) {
                return a;
            }
        }
        return null;
    }

    public String responseAction() {
        return responseAction;
    }
}
