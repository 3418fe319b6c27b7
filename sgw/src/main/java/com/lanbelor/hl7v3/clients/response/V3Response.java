package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.CS;

import java.util.ArrayList;
import java.util.List;

/**
 * What a V3 client got back: the acknowledgement type code and details of the reply, or the
 * throwable that stopped the request, and the log of the exchange.
 */
public class V3Response {

    private CS acknowledgmentTypeCode;
    private final List<AcknowledgementDetail> acknowledgementDetails = new ArrayList<AcknowledgementDetail>();
    private Throwable throwable;
    private String log;

    public CS getAcknowledgmentTypeCode() {
        return acknowledgmentTypeCode;
    }

    public void setAcknowledgmentTypeCode(CS acknowledgmentTypeCode) {
        this.acknowledgmentTypeCode = acknowledgmentTypeCode;
    }

    public List<AcknowledgementDetail> getAcknowledgementDetails() {
        return acknowledgementDetails;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setLog(String log) {
        this.log = log;
    }

    /** True for an accept (CA) or application (AA) acknowledgement. */
    public boolean isSuccess() {
        return acknowledgmentTypeCode != null
                && ("AA".equals(acknowledgmentTypeCode.getCode()) || "CA".equals(acknowledgmentTypeCode.getCode()));
    }
}
