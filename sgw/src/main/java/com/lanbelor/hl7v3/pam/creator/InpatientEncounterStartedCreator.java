package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.InpatientEncounterStartedEventCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

/**
 * Builds a PRPA_IN402001UV02 message. The encounter event comes from the superclass; this class
 * wraps it in a control act process subject and fills the transmission wrapper.
 */
public class InpatientEncounterStartedCreator extends BasicEncounterMessageCreator<
        PRPAIN402001UV02, PRPAMT402001UV02EncounterEvent> {

    /**
     * These field initializers run after the superclass constructor returns, so they are not yet
     * set while that constructor runs.
     */
    PRPAIN402001UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN402001UV02MCAIMT700201UV01ControlActProcess();
    PRPAIN402001UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN402001UV02MCAIMT700201UV01Subject2();


    public InpatientEncounterStartedCreator() throws InvalidFieldException {
        super();
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        // The control act carries the trigger event code PRPA_TE402001UV02, while getMessageType
        // reports the interaction id PRPA_IN402001UV02.
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE402001UV02"));

        subject1.getTypeCode().add("SUBJ");
        // subject1 holds the encounter event object that getEncounterEvent returns at construction
        // time.
        subject1.setEncounterEvent(this.getEncounterEvent());

        controlActProcess.getSubject().add(subject1);

        // From here on, message.getControlActProcess() and the controlActProcess field are the
        // same object. addDataEnterer reaches it through the message and the author setters
        // through the field, so replacing either one would split where those values land.
        message.setControlActProcess(controlActProcess);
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
     * Adds a {@link MCCIMT000100UV01Receiver} instance to a {@link PRPAIN402001UV02}. The message creator uses the
     * created object internally and adds it to the finale xml message.
     *
     * @param deviceId the device id
     * @param orgId the organization id
     *
     * @throws InvalidFieldException if the receiver could not be created.
     */
    @Override
    public void addReceiver(II deviceId, II orgId) throws InvalidFieldException {
        // The receiver goes into the message's receiver list, whereas setSender replaces the
        // single sender value.
        CommandUtils.addIfNotNull(message.getReceiver(),
                ReceiverCreator.createReceiver(deviceId, orgId, MCCIMT000100UV01Receiver.class));
    }

    /**
     * Adds a {@link MCAIMT700201UV01DataEnterer} instance to a {@link PRPAIN402001UV02} ControlActProcess instance.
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
        // Person and device authors both go into this one authorOrPerformer list of the control
        // act process.
        CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),
                AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id,
                        MCAIMT700201UV01AuthorOrPerformer.class));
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
    protected Class<? extends BasicEncounterEventCreator<PRPAMT402001UV02EncounterEvent>> getEncounterEventCreatorClazz() {
        // The generic bound ties the event creator to PRPAMT402001UV02EncounterEvent, the event
        // type this class is declared with.
        return InpatientEncounterStartedEventCreator.class;
    }

    @Override
    protected Class<PRPAIN402001UV02> getMessageClazz() {
        return PRPAIN402001UV02.class;
    }

    @Override
    protected String getMessageType() {
        return "PRPA_IN402001UV02";
    }
}
