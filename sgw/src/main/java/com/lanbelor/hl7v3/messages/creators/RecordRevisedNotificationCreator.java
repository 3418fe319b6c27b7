/*
 * Builds a patient-registry revise notification, message type PRPA_IN201302UV02, by linking a
 * fixed object tree once in the constructor. The tree runs from the control act process through a
 * SUBJ subject to a REG/EVN registration event, whose SBJ subject holds the patient and which
 * carries a default custodian. The public setters then fill or replace parts of that tree: sender
 * and receivers on the message, authors and data enterers on the control act, and the custodian on
 * the event. Patient data goes through the inherited patient creator.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.CustodianCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.patient.creators.AbstractPatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.COCTMT090003UV01AssignedEntity;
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

public class RecordRevisedNotificationCreator extends BasicFeedMessageCreator<PRPAIN201302UV02, PRPAMT201302UV02Patient> {
  /**
   * The tree nodes are kept as fields so that later setters can reach the control act and the
   * event directly instead of walking down from the message.
   */
  PRPAIN201302UV02MFMIMT700701UV01ControlActProcess controlActProcess =
    new PRPAIN201302UV02MFMIMT700701UV01ControlActProcess();
  PRPAIN201302UV02MFMIMT700701UV01Subject1 subject1 =
    new PRPAIN201302UV02MFMIMT700701UV01Subject1();
  PRPAIN201302UV02MFMIMT700701UV01RegistrationEvent event =
    new PRPAIN201302UV02MFMIMT700701UV01RegistrationEvent();
  PRPAIN201302UV02MFMIMT700701UV01Subject2 subject =
    new PRPAIN201302UV02MFMIMT700701UV01Subject2();
  MFMIMT700701UV01Custodian custodian = new MFMIMT700701UV01Custodian();
  COCTMT090003UV01AssignedEntity assignedEntity = new COCTMT090003UV01AssignedEntity();
  /**
   * Root for the identifier of the default custodian built in the constructor. addCustodian swaps
   * out that whole custodian.
   */
  private static String CUSTODIDAN_ROOT_ID = "1.3.6.1.4.1.21367.13.20.5330";

  /**
   * Field initializers have already created every node before this body runs. The body links the
   * nodes from the bottom up and attaches the finished control act to the inherited message last,
   * so message must already exist when this body runs.
   */
  public RecordRevisedNotificationCreator() throws InvalidFieldException {
    controlActProcess.setClassCode(ActClassControlAct.CACT);
    controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
    // The effective time is taken once, here, and none of the setters below refresh it.
    controlActProcess.setEffectiveTime(BasicCreator.createActualTimeIVLTS());
    controlActProcess.setCode(
      BasicCreator.createControlActProcessCode("PRPA_TE201302UV02"));
    subject.setTypeCode(ParticipationTargetSubject.SBJ);
    // The patient is attached by reference, so later patient edits appear in the message only if
    // they change this same object.
    subject.setPatient(getPatient());
    event.setSubject1(subject);
    event.getId().add(BasicCreator.createNullID("NA"));
    event.setStatusCode(BasicCreator.createStatusCodeActive());
    event.getClassCode().add("REG");
    event.getMoodCode().add("EVN");
    custodian.getTypeCode().add("CST");
    assignedEntity.setClassCode("ASSIGNED");
    assignedEntity.getId().add(IdentifierCreator.createIdentifier(CUSTODIDAN_ROOT_ID, null));
    custodian.setAssignedEntity(assignedEntity);
    event.setCustodian(custodian);
    subject1.setRegistrationEvent(event);
    subject1.getTypeCode().add("SUBJ");
    controlActProcess.getSubject().add(subject1);
    message.setControlActProcess(controlActProcess);
  }

  /**
   * The cast works only when patientCreator is a RecordRevisedPatientCreator, the class this
   * creator reports from getPatientCreatorClazz. Any other creator type throws ClassCastException.
   */
  public void addPatientId(II id, PRPAMT201302UV02PatientIdUpdateMode updateMode) {
    ((RecordRevisedPatientCreator) patientCreator).addPatientId(id, updateMode);
  }

  @Override
  public void setAuthorAssignedPersonId(II id) throws InvalidFieldException {
    // This does not set a single field: each call passes a newly built assigned-person author to
    // the control act's authorOrPerformer list through CommandUtils.addIfNotNull.
    CommandUtils.addIfNotNull(
      controlActProcess.getAuthorOrPerformer(),
      AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id,
                                                                     MFMIMT700701UV01AuthorOrPerformer.class));
  }

  @Override
  public void setAuthorAssignedDeviceId(II id) throws InvalidFieldException {
    CommandUtils.addIfNotNull(
      controlActProcess.getAuthorOrPerformer(),
      AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id,
                                                                     MFMIMT700701UV01AuthorOrPerformer.class));
  }

  @Override
  public void addCustodian(II id, String name) throws InvalidFieldException {
    // Swaps out the custodian built in the constructor. The custodian and assignedEntity fields
    // then stay as they were but are no longer part of the message.
    event.setCustodian(CustodianCreator.createCustodian(id, name, MFMIMT700701UV01Custodian.class));
  }

  @Override
  protected Class<? extends AbstractPatientCreator<PRPAMT201302UV02Patient>> getPatientCreatorClazz() {
    return RecordRevisedPatientCreator.class;
  }

  @Override
  protected Class<PRPAIN201302UV02> getMessageClazz() {
    return PRPAIN201302UV02.class;
  }

  @Override
  protected String getMessageType() {
    // Interaction type of the whole message, distinct from the PRPA_TE201302UV02 code the
    // constructor puts on the control act.
    return "PRPA_IN201302UV02";
  }

  @Override
  public void setSender(II id, II organizationId) throws InvalidFieldException {
    // The sender is one element, so each call overwrites the last. Receivers below go into a list
    // instead.
    message.setSender(
      SenderCreator.createSender(id, organizationId, MCCIMT000100UV01Sender.class));
  }


  @Override
  public void addReceiver(II id, II organizationId) throws InvalidFieldException {
    CommandUtils.addIfNotNull(
      message.getReceiver(),
      ReceiverCreator.createReceiver(id, organizationId, MCCIMT000100UV01Receiver.class));
  }

  @Override
  public void addDataEnterer(II id, EN name) throws InvalidFieldException {
    // Reads the control act back through message, which holds the controlActProcess field linked
    // in the constructor.
    CommandUtils.addIfNotNull(
      message.getControlActProcess().getDataEnterer(),
      DataEntererCreator.createDataEnterer(id, name, MFMIMT700701UV01DataEnterer.class));
  }
}
