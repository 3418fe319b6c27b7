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
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Subject;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRSCMT020101UV01ActAppointment;
import com.lanbelor.hl7v3.ws.common.SXCMTS;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

/**
 * Creator class for a {@link PRSCIN020101UV01} message.
 */
public class ScheduledInpatientAdmissionCancelledCreator extends BasicMessageCreator<PRSCIN020101UV01>
        implements InitiatorMessageCreator<PRSCIN020101UV01> {

    /**
     * subject1 carries an act appointment rather than an encounter event.
     */
    PRSCIN020101UV01MCAIMT700201UV01ControlActProcess controlActProcess = new PRSCIN020101UV01MCAIMT700201UV01ControlActProcess();
    PRSCIN020101UV01MCAIMT700201UV01Subject2 subject1 = new PRSCIN020101UV01MCAIMT700201UV01Subject2();
    PRSCMT020101UV01ActAppointment event = new PRSCMT020101UV01ActAppointment();
    PRPAMT412001UV02Subject subject = new PRPAMT412001UV02Subject();

    public ScheduledInpatientAdmissionCancelledCreator() throws InvalidFieldException {
        // The extension is the creation time in milliseconds as text, so 1700000000000 becomes
        // "1700000000000". Equal ids result when two creators are made in the same millisecond.
        message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.13",
                String.valueOf(new Date().getTime())));
        // AL asks for an accept acknowledgement in every case.
        this.setAcceptAckCode(AcknowledgementCondition.AL);
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        // The control act uses trigger event code PRSC_TE020200UV01, while getMessageType returns
        // PRSC_IN020101UV01.
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRSC_TE020200UV01"));
        event.getClassCode().add("ENC");
        // APT puts the encounter in appointment mood, a scheduled encounter rather than an event
        // that took place.
        event.getMoodCode().add("APT");
        subject1.getTypeCode().add("SUBJ");
        subject1.setActAppointment(event);
        controlActProcess.getSubject().add(subject1);
        message.setControlActProcess(controlActProcess);
    }

    /**
     * The appointment holds a single id, so setId makes a second call overwrite the first.
     */
    public void addEncounterId(II value) {
        event.setId(value);
    }

    /**
     * A null value leaves effectiveTime unchanged. The first non-null call creates an SXCMTS
     * entry, and later calls overwrite its value instead of adding entries.
     */
    public void setEncounterEventDate(String value) {
        if (value != null) {
            if (event.getEffectiveTime() == null || event.getEffectiveTime().size() == 0) {
                event.getEffectiveTime().add(new SXCMTS());
            }
            ((SXCMTS) event.getEffectiveTime().get(0)).setValue(value);
        }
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
     * Adds a {@link MCCIMT000100UV01Receiver} instance to a {@link PRSCIN020101UV01}. The message creator uses the
     * created object internally and adds it to the finale xml message.
     *
     * @param deviceId the device id
     * @param orgId the organization id
     *
     * @throws InvalidFieldException if the receiver could not be created.
     */
    @Override
    public void addReceiver(II deviceId, II orgId) throws InvalidFieldException {
        // Receivers accumulate in a list, unlike the sender that setSender replaces.
        CommandUtils.addIfNotNull(message.getReceiver(),
                ReceiverCreator.createReceiver(deviceId, orgId, MCCIMT000100UV01Receiver.class));
    }

    /**
     * Adds a {@link MCAIMT700201UV01DataEnterer} instance to a {@link PRSCIN020101UV01} ControlActProcess instance.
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
        // Both author setters write into this same authorOrPerformer list.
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
    protected Class<PRSCIN020101UV01> getMessageClazz() {
        return PRSCIN020101UV01.class;
    }

    @Override
    protected String getMessageType() {
        return "PRSC_IN020101UV01";
    }
}
