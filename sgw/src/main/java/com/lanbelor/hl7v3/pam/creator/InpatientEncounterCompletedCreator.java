/*
 * Builds the inpatient encounter completed interaction, with the message type tied to
 * PRPA_IN402003UV02 and the encounter event type tied to PRPAMT402003UV02. The constructor wires a
 * fixed control act wrapper into the inherited message and hangs the event from
 * getEncounterEvent() under it as its only subject, so later calls only add parties. Sender and
 * receivers go on the transmission wrapper of the message, while data enterers and authors go on
 * the control act, which exists from construction on.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.InpatientEncounterCompletedEventCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.PRPAMT402003UV02EncounterEvent;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

public class InpatientEncounterCompletedCreator extends BasicEncounterMessageCreator<PRPAIN402003UV02,PRPAMT402003UV02EncounterEvent>
{

    /**
     * Control act wrapper shared by the constructor, which attaches it to the message, and by the
     * author setters, which append to it directly instead of reading it back from the message.
     */
    PRPAIN402003UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN402003UV02MCAIMT700201UV01ControlActProcess();
    /**
     * Only subject of the control act; it carries the encounter event obtained from the
     * superclass.
     */
    PRPAIN402003UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN402003UV02MCAIMT700201UV01Subject2();

    public InpatientEncounterCompletedCreator()
            throws InvalidFieldException
    {
        // Field initializers have already run at this point, so both wrapper objects exist;
        // message and getEncounterEvent() are used below, so they must be ready once the
        // superclass constructor has finished.
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        // The control act code is the trigger event id, which differs from the interaction id
        // returned by getMessageType().
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE402003UV02"));
        subject1.getTypeCode().add("SUBJ");
        subject1.setEncounterEvent(getEncounterEvent());
        controlActProcess.getSubject().add(subject1);
        // Attaching the control act must happen in the constructor: addDataEnterer reads it back
        // through message.getControlActProcess() and would find none otherwise.
        message.setControlActProcess(controlActProcess);
        
    }
    @Override
    public void setSender(II id, II organizationId)
            throws InvalidFieldException
    {
        // Replaces any sender set before, whereas receivers are collected in a list.
        message.setSender(SenderCreator.createSender(id, organizationId, MCCIMT000100UV01Sender.class));
    }

    @Override
    public void addReceiver(II id, II organizationId)
            throws InvalidFieldException
    {
        // Each call appends through CommandUtils.addIfNotNull, so calling twice with the same ids
        // leads to two receiver entries.
        CommandUtils.addIfNotNull(message.getReceiver(), ReceiverCreator.createReceiver(id, organizationId, MCCIMT000100UV01Receiver.class));
    }

    @Override
    public void addDataEnterer(II id, EN name)
            throws InvalidFieldException
    {
        // message.getControlActProcess() returns the controlActProcess field attached in the
        // constructor, so data enterers and authors land on the same control act.
        CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), DataEntererCreator.createDataEnterer(id, name, MCAIMT700201UV01DataEnterer.class) );
    }

   
    @Override
    protected Class<? extends BasicEncounterEventCreator<PRPAMT402003UV02EncounterEvent>> getEncounterEventCreatorClazz() {
        // Names the event creator class used by the superclass for the encounter event; its type
        // argument must match the PRPAMT402003UV02 event that the subject holds.
        return InpatientEncounterCompletedEventCreator.class;
    }

     @Override
    protected Class<PRPAIN402003UV02> getMessageClazz() {
        return PRPAIN402003UV02.class;
    }
    
    @Override
    public void setAuthorAssignedPersonId(II id)
            throws InvalidFieldException
    {
          // Despite the set prefix, each call appends one more author entry instead of replacing
          // the last one; person and device authors share this list.
          CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id,MCAIMT700201UV01AuthorOrPerformer.class));        
    }
    @Override
    public void setAuthorAssignedDeviceId(II id)
            throws InvalidFieldException
    {
          CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id,MCAIMT700201UV01AuthorOrPerformer.class));
        
    }
    @Override
    protected String getMessageType() {
        // Interaction id of the built message, paired with the PRPA_TE402003UV02 trigger code set
        // in the constructor.
        return "PRPA_IN402003UV02";
    }
    
}
