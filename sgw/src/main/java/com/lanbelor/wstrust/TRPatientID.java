/*
 * Wraps a patient id string that buildDOM writes into a PatientID validation target.
 */
package com.lanbelor.wstrust;

public class TRPatientID {

    private String pid;

    public TRPatientID(String patientId) {
        setPid(patientId);
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
