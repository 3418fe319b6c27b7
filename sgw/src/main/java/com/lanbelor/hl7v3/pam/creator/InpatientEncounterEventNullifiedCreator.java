/*
 * Builds the inpatient encounter event nullified interaction PRPA_IN402006UV02, which, unlike
 * encounter messages built from an encounter event, carries a generic act status. The constructor
 * stamps a time based message id, requests acknowledgement, and wires control act, subject and an
 * ENC/EVN act status whose record target comes from the
 * InpatientEncounterEventNullifiedRecordTargetCreator held here. Callers then add status ids
 * through addActGenericStatusId and fill in the patient through getPatientCreator(), which hands
 * out that same creator; sender, receivers, data enterers and authors are added on the message and
 * control act as usual.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.creators.BasicMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.FeedMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.InpatientEncounterEventNullifiedRecordTargetCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.COCTMT050000UV01Patient;
import com.lanbelor.hl7v3.ws.common.COMTMT001103UV01ActGenericStatus;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02MCAIMT700201UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02MCAIMT700201UV01Subject2;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

public class InpatientEncounterEventNullifiedCreator extends BasicMessageCreator<PRPAIN402006UV02> implements FeedMessageCreator<PRPAIN402006UV02, COCTMT050000UV01Patient>
{
  
    /**
     * Control act wrapper attached to the message in the constructor and written to directly by
     * the author setters.
     */
    private PRPAIN402006UV02MCAIMT700201UV01ControlActProcess controlActProcess = new PRPAIN402006UV02MCAIMT700201UV01ControlActProcess();
    private PRPAIN402006UV02MCAIMT700201UV01Subject2 subject1 = new PRPAIN402006UV02MCAIMT700201UV01Subject2();
    /**
     * The act being nullified; its ids come from addActGenericStatusId and its record target from
     * eventCreator.
     */
    private COMTMT001103UV01ActGenericStatus event = new COMTMT001103UV01ActGenericStatus();
    /**
     * Created with the object, before the constructor body runs, so its record target can be
     * attached there and the same creator returned later by getPatientCreator().
     */
    private InpatientEncounterEventNullifiedRecordTargetCreator eventCreator = new InpatientEncounterEventNullifiedRecordTargetCreator();
    
    public InpatientEncounterEventNullifiedCreator()
            throws InvalidFieldException
    {
        // The extension is the current time in milliseconds since the epoch, so two messages built
        // within the same millisecond get equal ids under the same root.
        message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.13", String.valueOf(new Date().getTime())));
        // AL asks the receiver to always return an accept acknowledgement.
        setAcceptAckCode(AcknowledgementCondition.AL);
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE402006UV02"));
        // The record target is taken from eventCreator only once, here; getPatientCreator() later
        // returns that creator so patient data can be supplied to it.
        event.getRecordTarget().add( eventCreator.getRecordTarget());
        // Class ENC with mood EVN marks the status as being about an encounter that took place,
        // the act the SUBJ subject refers to.
        event.getClassCode().add("ENC");
        event.getMoodCode().add("EVN");
        subject1.getTypeCode().add("SUBJ");
        subject1.setActGenericStatus(event);
        controlActProcess.getSubject().add(subject1);
        // Must happen at construction: addDataEnterer finds the control act only through the
        // message.
        message.setControlActProcess(controlActProcess);

    }
    
    /**
     * Null ids are skipped; other ids are appended in call order with no duplicate check, so the
     * act may carry several ids.
     */
    public void addActGenericStatusId(II id){
        if ( id !=null){
            event.getId().add(id);
        }
        
    }
    
    @Override
    public void setAuthorAssignedPersonId(II id)
            throws InvalidFieldException
    {
        // Each call adds a further author entry, shared with device authors, instead of replacing
        // an earlier one.
        CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, MCAIMT700201UV01AuthorOrPerformer.class));
    }

    @Override
    public void setAuthorAssignedDeviceId(II id)
            throws InvalidFieldException
    {
        CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id, MCAIMT700201UV01AuthorOrPerformer.class));
    }

    @Override
    public void addCustodian(II id, String name)
            throws InvalidFieldException
    {
        // do nothing for now
    }

    @Override
    protected Class<PRPAIN402006UV02> getMessageClazz() {
        return PRPAIN402006UV02.class;
    }

    @Override
    protected String getMessageType() {
        // Interaction id, paired with the trigger code PRPA_TE402006UV02 set on the control act.
        return "PRPA_IN402006UV02";
    }
    
    @Override
    public void setSender(II id, II organizationId)
            throws InvalidFieldException
    {
        // Overwrites any earlier sender.
        message.setSender(SenderCreator.createSender(id, organizationId, MCCIMT000100UV01Sender.class));
    }
    
    @Override
    public void addReceiver(II id, II organizationId)
            throws InvalidFieldException
    {
        // Appends one receiver per call through CommandUtils.addIfNotNull.
        CommandUtils.addIfNotNull(message.getReceiver(), ReceiverCreator.createReceiver(id, organizationId, MCCIMT000100UV01Receiver.class));
    }
    @Override
    public void addDataEnterer(II id, EN name)
            throws InvalidFieldException
    {
        // Reaches the control act through the message, which holds the controlActProcess field
        // since construction.
        CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), DataEntererCreator.createDataEnterer(id, name, MCAIMT700201UV01DataEnterer.class) );
    }
    @Override
    public PatientCreator<COCTMT050000UV01Patient> getPatientCreator()
    {
        // Returns the field itself, not a new creator, so patient details go to the creator whose
        // record target the constructor attached.
        return eventCreator;
    }
}
