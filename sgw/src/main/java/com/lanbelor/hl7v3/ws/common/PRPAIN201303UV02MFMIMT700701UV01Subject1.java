/*
 * JAXB binding of a subject of the control act process: one required registration event element
 * and a list-valued typeCode attribute.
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
 * PRPA_IN201303UV02.MFMI_MT700701UV01.Subject1 (no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN201303UV02.MFMI_MT700701UV01.Subject1", propOrder = { "registrationEvent" })
public class PRPAIN201303UV02MFMIMT700701UV01Subject1 {

    // This field is set-only; no getter exists for the registration event.
    @XmlElement(required = true)
    protected PRPAIN201303UV02MFMIMT700701UV01RegistrationEvent registrationEvent;
    // The strings go into one space-separated typeCode attribute. Callers add them through
    // getTypeCode, which creates the list on the first call.
    @XmlAttribute(name = "typeCode", required = true)
    protected List<String> typeCode;

    public void setRegistrationEvent(PRPAIN201303UV02MFMIMT700701UV01RegistrationEvent value) {
        this.registrationEvent = value;
    }

    public List<String> getTypeCode() {
        if (typeCode == null) {
            typeCode = new ArrayList<String>();
        }
        return typeCode;
    }
}
