/*
 * Static helpers that each read one header value, such as an id, a code or an identifier, from any
 * HL7 Message. Most wrap the whole getter chain in a try block, so a null link, an empty list or a
 * failed cast yields null. extractProcessingModeCode and extractReasonCode test for null instead,
 * and throw if body itself is null. Wherever a list is met, only its first element is read.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Agent;
import com.lanbelor.hl7v3.ws.interfaces.DataEnterer;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Organization;
import com.lanbelor.hl7v3.ws.interfaces.Receiver;

public class MessageExtractor {

    public static String extractMessageID(Message body) {
        String ret = null;
        // Catches Exception rather than Throwable, so an Error still propagates from here, unlike
        // the receiver and sender helpers below.
        try {
            ret = body.getId().getRoot();
        } catch (Exception e) {
            return null;
        }
        return ret;
    }

    public static String extractProcessingModeCode(Message body) {
        if (body.getProcessingModeCode() != null) {
            return body.getProcessingModeCode().getCode();
        }
        return null;
    }

    public static String extractReasonCode(Message body) {
        if (body.getControlActProcess() != null
                && body.getControlActProcess().getReasonCode() != null
                && body.getControlActProcess().getReasonCode().size() > 0) {
            return body.getControlActProcess().getReasonCode().get(0).getCode();
        }
        return null;
    }

    public static String extractDataEntererAssignedPersonID(Message body) {
        String ret = null;
        try {
            // The first data enterer is cast to DataEnterer and its assigned person's first id
            // extension is returned; an element of another type ends in a caught
            // ClassCastException and null.
            ret = ((DataEnterer) body.getControlActProcess().getDataEnterer().get(0)).getAssignedPerson().getId().get(0).getExtension();
        } catch (Exception e) {
            return null;
        }
        return ret;
    }

    public static II extractReceiverID(Message body) {
        II ret = null;
        try {
            ret = ((Receiver) body.getReceiver().get(0)).getDevice().getId().get(0);
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public static II extractReceiverOrganizationID(Message body) {
        II ret = null;
        try {
            // Follows the first receiver's device through its agent role to the represented
            // organization, unwrapping each step with getValue(), and returns that organization's
            // first id.
            ret = ((Organization) ((Agent) ((Receiver) body.getReceiver().get(0)).getDevice().getAsAgent().getValue()).getRepresentedOrganization().getValue()).getId().get(0);
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public static II extractSenderID(Message body) {
        II ret = null;
        try {
            ret = body.getSender().getDevice().getId().get(0);
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public static II extractSenderOrganizationID(Message body) {
        II ret = null;
        try {
            ret = ((Organization) ((Agent) body.getSender().getDevice().getAsAgent().getValue()).getRepresentedOrganization().getValue()).getId().get(0);
        } catch (Throwable ignored) {
        }
        return ret;
    }
}
