/*
 * JAXB binding of the control act process of a nullified record. It holds an optional code,
 * effective time and language code, reason codes, author or performer and data enterer lists, and
 * a required list of subjects, each wrapping a registration event. List elements are reachable
 * only through getters that create the list lazily; single elements only through setters.
 * classCode and moodCode are required attributes typed by enumerations.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.ControlActProcess;

/**
 * PRPA_IN201303UV02.MFMI_MT700701UV01.ControlActProcess (no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_IN201303UV02.MFMI_MT700701UV01.ControlActProcess", propOrder = { "code", "effectiveTime",
        "reasonCode", "languageCode", "authorOrPerformer", "dataEnterer", "subject" })
public class PRPAIN201303UV02MFMIMT700701UV01ControlActProcess implements ControlActProcess {

    protected CD code;
    protected IVLTS effectiveTime;
    protected List<CE> reasonCode;
    protected CE languageCode;
    // The author and data enterer elements here use the MFMI_MT700701UV01 types, not the
    // MCAI_MT700201UV01 classes defined beside this one.
    protected List<MFMIMT700701UV01AuthorOrPerformer> authorOrPerformer;
    protected List<MFMIMT700701UV01DataEnterer> dataEnterer;
    // The schema requires at least one subject. Each entry is written as one subject element, in
    // list order.
    @XmlElement(required = true)
    protected List<PRPAIN201303UV02MFMIMT700701UV01Subject1> subject;
    // Both attributes are required, so each must be set through its setter to produce a complete
    // message.
    @XmlAttribute(name = "classCode", required = true)
    protected ActClassControlAct classCode;
    @XmlAttribute(name = "moodCode", required = true)
    protected XActMoodIntentEvent moodCode;

    public void setCode(CD value) {
        this.code = value;
    }

    public void setEffectiveTime(IVLTS value) {
        this.effectiveTime = value;
    }

    // Each list getter returns the live list, created on first use. Adding to that list is the
    // only way to set entries.
    public List<CE> getReasonCode() {
        if (reasonCode == null) {
            reasonCode = new ArrayList<CE>();
        }
        return reasonCode;
    }

    public void setLanguageCode(CE value) {
        this.languageCode = value;
    }

    public List<MFMIMT700701UV01AuthorOrPerformer> getAuthorOrPerformer() {
        if (authorOrPerformer == null) {
            authorOrPerformer = new ArrayList<MFMIMT700701UV01AuthorOrPerformer>();
        }
        return authorOrPerformer;
    }

    public List<MFMIMT700701UV01DataEnterer> getDataEnterer() {
        if (dataEnterer == null) {
            dataEnterer = new ArrayList<MFMIMT700701UV01DataEnterer>();
        }
        return dataEnterer;
    }

    public List<PRPAIN201303UV02MFMIMT700701UV01Subject1> getSubject() {
        if (subject == null) {
            subject = new ArrayList<PRPAIN201303UV02MFMIMT700701UV01Subject1>();
        }
        return subject;
    }

    public void setClassCode(ActClassControlAct value) {
        this.classCode = value;
    }

    public void setMoodCode(XActMoodIntentEvent value) {
        this.moodCode = value;
    }
}
