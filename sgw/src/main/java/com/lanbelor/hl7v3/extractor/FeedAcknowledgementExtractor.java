/*
 * Reads values from the first acknowledgement of an MCCI_IN000002UV01 message; each method catches
 * any Throwable, so absent parts give 0 or null rather than an exception.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;

public class FeedAcknowledgementExtractor extends MessageExtractor {

    /**
     * Zero covers both an acknowledgement with no details and a missing acknowledgement.
     */
    public static int countAcknowledgementDetails(MCCIIN000002UV01 body) {
        int ret = 0;
        try {
            ret = body.getAcknowledgement().get(0).getAcknowledgementDetail().size();
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public static String extractAcknowledgementDetails(MCCIIN000002UV01 body) {
        String ret = null;
        try {
            // Only the code of the first detail is read; any further details are ignored.
            ret = body.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getCode().getCode();
        } catch (Throwable ignored) {
        }
        return ret;
    }

    public static String extractAcknowledgementTypeCode(MCCIIN000002UV01 body) {
        String ret = null;
        try {
            ret = body.getAcknowledgement().get(0).getTypeCode().getCode();
        } catch (Throwable ignored) {
        }
        return ret;
    }
}
