/*
 * Wraps a string id that buildDOM writes into a TRID element inside CancelTarget.
 */
package com.lanbelor.wstrust;

public class TRString {

    private String trId;

    public TRString(String trId) {
        setStringTrId(trId);
    }

    public String getStringTrId() {
        return trId;
    }

    public void setStringTrId(String trId) {
        this.trId = trId;
    }
}
