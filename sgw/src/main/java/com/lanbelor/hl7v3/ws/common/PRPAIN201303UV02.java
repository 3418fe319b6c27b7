/*
 * Root element PRPA_IN201303UV02 of a nullified patient record. Transmission wrapper fields (id,
 * creation time, interaction id, processing codes, receivers, sender) surround a control act
 * process that holds the registration subjects. The type is anonymous and is known to JAXB only
 * through its root element, and MarshallerProvider adds this class to its context beside the
 * ObjectFactory. Because the class implements Message, MessageUnmarshaller can return it. Elements
 * are written in propOrder order, and a null optional field writes no element.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * PRPA_IN201303UV02, patient registry record nullified (no served schema yields it): the transmission
 * wrapper of PRPA_IN201301UV02 around a PRPA_MT201305UV02 patient.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "creationTime", "securityText", "versionCode", "interactionId",
        "processingCode", "processingModeCode", "acceptAckCode", "sequenceNumber", "receiver", "sender",
        "controlActProcess" })
@XmlRootElement(name = "PRPA_IN201303UV02")
public class PRPAIN201303UV02 implements Message {

    @XmlElement(required = true)
    protected II id;
    @XmlElement(required = true)
    protected TS creationTime;
    protected ST securityText;
    protected CS versionCode;
    @XmlElement(required = true)
    protected II interactionId;
    @XmlElement(required = true)
    protected CS processingCode;
    @XmlElement(required = true)
    protected CS processingModeCode;
    @XmlElement(required = true)
    protected CS acceptAckCode;
    protected INT sequenceNumber;
    // One receiver element is written per list entry, in list order. There is no setter, so
    // receivers are added to the list that getReceiver returns.
    @XmlElement(required = true)
    protected List<MCCIMT000100UV01Receiver> receiver;
    @XmlElement(required = true)
    protected MCCIMT000100UV01Sender sender;
    // The control act process carries the registration event subjects that wrap the nullified
    // patient.
    @XmlElement(required = true)
    protected PRPAIN201303UV02MFMIMT700701UV01ControlActProcess controlActProcess;
    // This attribute is set through setITSVersion, whose name differs from the field's name.
    @XmlAttribute(name = "ITSVersion", required = true)
    protected String itsVersion;

    public II getId() {
        return id;
    }

    public void setId(II value) {
        this.id = value;
    }

    public void setCreationTime(TS value) {
        this.creationTime = value;
    }

    public void setSecurityText(ST value) {
        this.securityText = value;
    }

    public void setVersionCode(CS value) {
        this.versionCode = value;
    }

    public void setInteractionId(II value) {
        this.interactionId = value;
    }

    public void setProcessingCode(CS value) {
        this.processingCode = value;
    }

    // Only id, processing mode code, receiver, sender and control act process can be read back.
    // The other wrapper fields have setters only.
    public CS getProcessingModeCode() {
        return processingModeCode;
    }

    public void setProcessingModeCode(CS value) {
        this.processingModeCode = value;
    }

    public void setAcceptAckCode(CS value) {
        this.acceptAckCode = value;
    }

    public void setSequenceNumber(INT value) {
        this.sequenceNumber = value;
    }

    // Returns the same live list on every call, creating it the first time.
    public List<MCCIMT000100UV01Receiver> getReceiver() {
        if (receiver == null) {
            receiver = new ArrayList<MCCIMT000100UV01Receiver>();
        }
        return receiver;
    }

    public MCCIMT000100UV01Sender getSender() {
        return sender;
    }

    public void setSender(MCCIMT000100UV01Sender value) {
        this.sender = value;
    }

    public PRPAIN201303UV02MFMIMT700701UV01ControlActProcess getControlActProcess() {
        return controlActProcess;
    }

    public void setControlActProcess(PRPAIN201303UV02MFMIMT700701UV01ControlActProcess value) {
        this.controlActProcess = value;
    }

    public void setITSVersion(String value) {
        this.itsVersion = value;
    }
}
