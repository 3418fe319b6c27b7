/*
 * JAXB binding of the subject inside a registration event. It links one required patient element
 * with a typeCode attribute of type ParticipationTargetSubject.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * PRPA_IN201303UV02.MFMI_MT700701UV01.Subject2 (no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN201303UV02.MFMI_MT700701UV01.Subject2", propOrder = { "patient" })
public class PRPAIN201303UV02MFMIMT700701UV01Subject2 {

    // This patient carries the ids, status and person of the nullified record.
    @XmlElement(required = true)
    protected PRPAMT201305UV02Patient patient;
    @XmlAttribute(name = "typeCode", required = true)
    protected ParticipationTargetSubject typeCode;

    public void setPatient(PRPAMT201305UV02Patient value) {
        this.patient = value;
    }

    public void setTypeCode(ParticipationTargetSubject value) {
        this.typeCode = value;
    }
}
