package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.TS;

/**
 * Values every message header needs.
 */
public class BasicCreator {

    private static final String INTERACTION_ID_ROOT = "2.16.840.1.113883.1.6";
    private static final String TRIGGER_EVENT_CODE_SYSTEM = "2.16.840.1.113883.1.18";

    /** The current time. */
    public static TS createActualTime() {
        TS ts = new TS();
        ts.setValue(CommandUtils.currentTime());
        return ts;
    }

    /** The current time as an interval value. */
    public static IVLTS createActualTimeIVLTS() {
        IVLTS ts = new IVLTS();
        ts.setValue(CommandUtils.currentTime());
        return ts;
    }

    /** The interaction id of a message type, e.g. PRPA_IN201305UV02. */
    public static II createInteractionID(String messageType) {
        II id = new II();
        id.setRoot(INTERACTION_ID_ROOT);
        id.setExtension(messageType);
        return id;
    }

    /** HL7 version V3PR1. */
    public static CS createHL7VersionCode() {
        CS cs = new CS();
        cs.setCode("V3PR1");
        return cs;
    }

    /** The trigger event code of a control act, e.g. PRPA_TE201305UV02. */
    public static CD createControlActProcessCode(String code) {
        CD cd = new CD();
        cd.setCode(code);
        cd.setCodeSystem(TRIGGER_EVENT_CODE_SYSTEM);
        return cd;
    }

    public static CS createStatusCodeActive() {
        CS cs = new CS();
        cs.setCode("active");
        return cs;
    }

    public static CS createStatusCodeNew() {
        CS cs = new CS();
        cs.setCode("new");
        return cs;
    }

    /** An id that is not known: the root only, with nullFlavor NI. */
    public static II createNullID(String root) {
        II id = new II();
        id.setRoot(root);
        id.getNullFlavor().add("NI");
        return id;
    }
}
