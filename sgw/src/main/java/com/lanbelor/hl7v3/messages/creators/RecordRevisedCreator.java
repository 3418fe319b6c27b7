/*
 * Builds a PRPA_IN201302UV02 message, setting up the nesting of message, control act process,
 * Subject1, registration event, Subject2 and patient in the constructor. Later calls add
 * participants through field handles to each level. Unlike the sibling creators, it also exposes
 * addPatientId, which forwards to the patient builder cast to RecordRevisedPatientCreator together
 * with an update mode. The base class supplies message, patientCreator and getPatient(), and it
 * relies on the three protected getters to choose the message class, patient builder and type
 * string. Sender and custodian calls replace one value, while author, receiver and data-enterer
 * calls go to CommandUtils.addIfNotNull with the matching list.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.CustodianCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.patient.creators.AbstractPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01Custodian;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02MFMIMT700701UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02MFMIMT700701UV01RegistrationEvent;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02MFMIMT700701UV01Subject1;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02MFMIMT700701UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientIdUpdateMode;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

/**
 * The PRPAMT201302UV02Patient type argument ties the base class to the patient model that
 * RecordRevisedPatientCreator builds.
 */
public class RecordRevisedCreator extends BasicFeedMessageCreator<PRPAIN201302UV02, PRPAMT201302UV02Patient> {
    /**
     * The constructor later attaches this same instance to message, so edits through the field
     * show up in the message.
     */
    PRPAIN201302UV02MFMIMT700701UV01ControlActProcess controlActProcess = new PRPAIN201302UV02MFMIMT700701UV01ControlActProcess();
    PRPAIN201302UV02MFMIMT700701UV01Subject1 subject1 = new PRPAIN201302UV02MFMIMT700701UV01Subject1();
    /**
     * Kept so addCustodian can set the custodian on the event that sits under subject1.
     */
    PRPAIN201302UV02MFMIMT700701UV01RegistrationEvent event = new PRPAIN201302UV02MFMIMT700701UV01RegistrationEvent();
    /**
     * The Subject2 wrapper that carries the patient, while subject1 wraps the event.
     */
    PRPAIN201302UV02MFMIMT700701UV01Subject2 subject = new PRPAIN201302UV02MFMIMT700701UV01Subject2();

    public RecordRevisedCreator() throws InvalidFieldException {
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        // The code PRPA_TE201302UV02 must stay consistent with the PRPA_IN201302UV02 type string
        // below.
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE201302UV02"));

        // Field initializers and the base constructor have already run here, so getPatient()
        // reflects base-class state.
        subject.setPatient(this.getPatient());
        subject.setTypeCode(ParticipationTargetSubject.SBJ);

        event.setSubject1(this.subject);
        // The id from createNullID("NA"), active status, REG class and EVN mood are fixed for
        // every message.
        event.getId().add(BasicCreator.createNullID("NA"));
        event.setStatusCode(BasicCreator.createStatusCodeActive());
        event.getClassCode().add("REG");
        event.getMoodCode().add("EVN");
        subject1.setRegistrationEvent(this.event);
        subject1.getTypeCode().add("SUBJ");
        controlActProcess.getSubject().add(subject1);
        // Must come after the tree is built; addDataEnterer reads the control act back from
        // message.
        message.setControlActProcess(controlActProcess);
    }

    /**
     * The cast holds only while patientCreator is an instance of the class returned by
     * getPatientCreatorClazz; each call passes the id and its update mode straight through.
     */
    public void addPatientId(II id, PRPAMT201302UV02PatientIdUpdateMode updateMode){
        ((RecordRevisedPatientCreator)patientCreator).addPatientId(id, updateMode);
    }

    @Override
    public void setAuthorAssignedPersonId(II id) throws InvalidFieldException {
        // Creates a new author element for a person id and passes the author list and the element
        // to CommandUtils.addIfNotNull.
        CommandUtils.addIfNotNull(this.controlActProcess.getAuthorOrPerformer(),
                AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id,
                        MFMIMT700701UV01AuthorOrPerformer.class));
    }

    @Override
    public void setAuthorAssignedDeviceId(II id) throws InvalidFieldException {
        // Shares the list with the person variant, so both kinds of author can be present.
        CommandUtils.addIfNotNull(this.controlActProcess.getAuthorOrPerformer(),
                AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id,
                        MFMIMT700701UV01AuthorOrPerformer.class));
    }

    @Override
    public void addCustodian(II id, String name) throws InvalidFieldException {
        // Overwrites the event's custodian on each call.
        this.event.setCustodian(CustodianCreator.createCustodian(id, name, MFMIMT700701UV01Custodian.class));
    }

    @Override
    protected Class<? extends AbstractPatientCreator<PRPAMT201302UV02Patient>> getPatientCreatorClazz() {
        // Must stay RecordRevisedPatientCreator, or the cast in addPatientId fails at run time.
        return RecordRevisedPatientCreator.class;
    }

    @Override
    protected Class<PRPAIN201302UV02> getMessageClazz() {
        return PRPAIN201302UV02.class;
    }

    @Override
    protected String getMessageType() {
        return "PRPA_IN201302UV02";
    }

    @Override
    public void setSender(II id, II organizationId) throws InvalidFieldException {
        // Only one sender is kept; each call replaces the last.
        this.message.setSender(SenderCreator.createSender(id, organizationId, MCCIMT000100UV01Sender.class));
    }

    @Override
    public void addReceiver(II id, II organizationId) throws InvalidFieldException {
        // Several receivers can be added to the message's receiver list.
        CommandUtils.addIfNotNull(this.message.getReceiver(),
                ReceiverCreator.createReceiver(id, organizationId, MCCIMT000100UV01Receiver.class));
    }

    @Override
    public void addDataEnterer(II id, EN name) throws InvalidFieldException {
        // Resolves the control act through message, which holds this class's controlActProcess
        // only after the constructor.
        CommandUtils.addIfNotNull(this.message.getControlActProcess().getDataEnterer(),
                DataEntererCreator.createDataEnterer(id, name, MFMIMT700701UV01DataEnterer.class));
    }
}
