/*
 * JAXB binding of the registration event in a nullified record: ids, a status code, the subject1
 * element that wraps the patient, and a custodian, plus list-valued classCode and moodCode
 * attributes. Only the lists can be read back; the single elements are set-only.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * PRPA_IN201303UV02.MFMI_MT700701UV01.RegistrationEvent (no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN201303UV02.MFMI_MT700701UV01.RegistrationEvent", propOrder = { "id", "statusCode",
        "subject1", "custodian" })
public class PRPAIN201303UV02MFMIMT700701UV01RegistrationEvent {

    protected List<II> id;
    @XmlElement(required = true)
    protected CS statusCode;
    @XmlElement(required = true)
    protected PRPAIN201303UV02MFMIMT700701UV01Subject2 subject1;
    // Because of nillable=true, a null custodian is written as a custodian element marked
    // xsi:nil="true" rather than being left out.
    @XmlElement(required = true, nillable = true)
    protected MFMIMT700701UV01Custodian custodian;
    // Each List attribute is written as one space-separated value. The schema requires both
    // classCode and moodCode.
    @XmlAttribute(name = "classCode", required = true)
    protected List<String> classCode;
    @XmlAttribute(name = "moodCode", required = true)
    protected List<String> moodCode;

    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return id;
    }

    public void setStatusCode(CS value) {
        this.statusCode = value;
    }

    public void setSubject1(PRPAIN201303UV02MFMIMT700701UV01Subject2 value) {
        this.subject1 = value;
    }

    public void setCustodian(MFMIMT700701UV01Custodian value) {
        this.custodian = value;
    }

    public List<String> getClassCode() {
        if (classCode == null) {
            classCode = new ArrayList<String>();
        }
        return classCode;
    }

    public List<String> getMoodCode() {
        if (moodCode == null) {
            moodCode = new ArrayList<String>();
        }
        return moodCode;
    }
}
