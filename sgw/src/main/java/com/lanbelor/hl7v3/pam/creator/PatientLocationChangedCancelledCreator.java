package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.creators.BasicMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.InitiatorMessageCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.COCTMT050001UV01Patient;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02Location1;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02Location2;
import com.lanbelor.hl7v3.ws.common.PRPAMT302011UV02Subject;
import com.lanbelor.hl7v3.ws.common.ParticipationTargetSubject;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

/**
 * Builds a PRPA_IN302012UV02 message around one encounter event and its patient subject. The
 * layout matches PatientLocationChangedCreator apart from the message class and the trigger event
 * code.
 */
public class PatientLocationChangedCancelledCreator extends BasicMessageCreator<PRPAIN302012UV02>
        implements InitiatorMessageCreator<PRPAIN302012UV02> {

    /**
     * Field initializers run before the constructor body, which links these objects into one tree:
     * message, controlActProcess, subject1, event, subject and patient.
     */
    COCTMT050001UV01Patient patient = new COCTMT050001UV01Patient();
    PRPAIN302012UV02MCAIMT700201UV01ControlActProcess controlActProcess =
            new PRPAIN302012UV02MCAIMT700201UV01ControlActProcess();
    PRPAIN302012UV02MCAIMT700201UV01Subject2 subject1 =
            new PRPAIN302012UV02MCAIMT700201UV01Subject2();
    PRPAMT302011UV02EncounterEvent event = new PRPAMT302011UV02EncounterEvent();
    PRPAMT302011UV02Subject subject = new PRPAMT302011UV02Subject();

    public PatientLocationChangedCancelledCreator() throws InvalidFieldException {
        // The id extension is the creation time in milliseconds as a decimal string, so
        // 1700000000000 becomes "1700000000000". Two creators built in the same millisecond get
        // equal ids.
        message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.13",
                String.valueOf(new Date().getTime())));
        // AL asks the receiver to always return an accept acknowledgement.
        this.setAcceptAckCode(AcknowledgementCondition.AL);
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE302012UV02"));

        // PAT, SBJ, ENC and EVN are HL7 codes for patient class, subject participation, encounter
        // class and event mood.
        patient.getClassCode().add("PAT");

        subject.setPatient(patient);
        subject.setTypeCode(ParticipationTargetSubject.SBJ);
        event.setSubject(subject);

        event.getClassCode().add("ENC");
        event.getMoodCode().add("EVN");
        subject1.getTypeCode().add("SUBJ");
        subject1.setEncounterEvent(event);
        controlActProcess.getSubject().add(subject1);
        // message.getControlActProcess() and the controlActProcess field are now the same object.
        // addDataEnterer uses the first and the author setters use the second.
        message.setControlActProcess(controlActProcess);
    }

    /**
     * Appends to the id list of the patient object that the constructor passed to
     * subject.setPatient. Duplicates are not checked.
     */
    public void addPatientId(II id) {
        patient.getId().add(id);
    }

    /**
     * Appends to the event's id list, and a repeated id is kept twice.
     */
    public void addEncounterId(II id) {
        event.getId().add(id);
    }

    /**
     * Replaces any earlier code. Both location setters below replace their value in the same way.
     */
    public void setEncounterCode(CD code) {
        event.setCode(code);
    }

    public void setLocation1(PRPAMT302011UV02Location1 location1) {
        event.setLocation1(location1);
    }

    public void setLocation2(PRPAMT302011UV02Location2 location2) {
        event.setLocation2(location2);
    }

    /**
     * Sets the message sender, it basically adds a sender based on a device id, an organization id and a return type of
     * the interface like {@link MCCIMT000100UV01Sender}. The message creator uses the created object internally and
     * adds it to the finale xml message.
     *
     *
     * @param deviceId the device id
     * @param orgId the organization id to be associated with the device id
     *
     * @throws InvalidFieldException if the sender could not be created.
     */
    @Override
    public void setSender(II deviceId, II orgId) throws InvalidFieldException {
        message.setSender(SenderCreator.createSender(deviceId, orgId, MCCIMT000100UV01Sender.class));
    }

    /**
     * Adds a {@link MCCIMT000100UV01Receiver} instance to a {@link PRPAIN302012UV02}. The message creator uses the
     * created object internally and adds it to the finale xml message.
     *
     * @param deviceId the device id
     * @param orgId the organization id
     *
     * @throws InvalidFieldException if the receiver could not be created.
     */
    @Override
    public void addReceiver(II deviceId, II orgId) throws InvalidFieldException {
        // Receivers go into a list, unlike the single sender that setSender replaces.
        CommandUtils.addIfNotNull(message.getReceiver(),
                ReceiverCreator.createReceiver(deviceId, orgId, MCCIMT000100UV01Receiver.class));
    }

    /**
     * Adds a {@link MCAIMT700201UV01DataEnterer} instance to a {@link PRPAIN302012UV02} ControlActProcess instance.
     * The message creator uses the created object internally and adds it to the finale xml message.
     *
     * @param deviceId the device id
     * @param person the person
     *
     * @throws InvalidFieldException if the data enterer could not be created
     */
    @Override
    public void addDataEnterer(II deviceId, EN person) throws InvalidFieldException {
        CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(),
                DataEntererCreator.createDataEnterer(deviceId, person, MCAIMT700201UV01DataEnterer.class));
    }

    /**
     * Sets the control process authorOrPerformer assignedPerson's id instance to the
     * {@link MCAIMT700201UV01AuthorOrPerformer} element of the creator class.
     * The message creator uses the created object internally and adds it to the finale xml message.
     *
     * @param id the id of the author of the control act process
     *
     * @throws InvalidFieldException if the author could not be created
     */
    @Override
    public void setAuthorAssignedPersonId(II id) throws InvalidFieldException {
        // Person and device authors share this one authorOrPerformer list.
        CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),
                AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, MCAIMT700201UV01AuthorOrPerformer.class));
    }

    /**
     * Sets the control process authorOrPerformer assignedDevice's id instance to the
     * {@link MCAIMT700201UV01AuthorOrPerformer} element of the creator class.
     * The message creator uses the created object internally and adds it to the finale xml message.
     *
     * @param id the id of the device which is the author of the control act process
     *
     * @throws InvalidFieldException if the author could not be created
     */
    @Override
    public void setAuthorAssignedDeviceId(II id) throws InvalidFieldException {
        CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),
                AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id,
                        MCAIMT700201UV01AuthorOrPerformer.class));
    }

    @Override
    protected Class<PRPAIN302012UV02> getMessageClazz() {
        return PRPAIN302012UV02.class;
    }

    @Override
    protected String getMessageType() {
        // Interaction id matching the message class PRPAIN302012UV02 returned by getMessageClazz.
        return "PRPA_IN302012UV02";
    }
}
