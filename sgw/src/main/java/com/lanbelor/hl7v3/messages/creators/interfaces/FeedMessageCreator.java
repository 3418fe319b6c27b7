/*
 * Joins the message-building contract with the patient-building contract and implements every
 * patient method as a default that forwards its arguments unchanged to the object returned by
 * getPatientCreator. An implementing class therefore supplies only getPatientCreator, addCustodian
 * and the message-level methods. Patient data never lives in this interface: each call looks up
 * the creator again and acts on it, and exceptions from that creator pass straight through.
 * Validation is delegated the same way, so validate reports only what the patient creator checks.
 */
package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import java.util.List;

/**
 * T is the message type being built and P the patient model type that the delegated patient
 * creator produces.
 */
public interface FeedMessageCreator<T extends Message, P>  extends InitiatorMessageCreator<T>, PatientCreator<P> {
  /**
   * Every default below calls this on each use. It must not return null, or each patient call
   * throws NullPointerException. It should return the same creator each time so that successive
   * calls build up one patient.
   */
  PatientCreator<P> getPatientCreator();
  /**
   * Abstract because the custodian sits at a different place in each message layout, so the
   * implementer chooses where it goes.
   */
  void addCustodian(II id, String name) throws InvalidFieldException;

  /**
   * Getters and Setters for patient creator.
   */
  @Override
  default P getPatient() {
    // Returns whatever the patient creator holds. No copy is made here.
    return getPatientCreator().getPatient();
  }

  @Override
  default boolean validate() {
    // Only the patient creator's result decides this: sender, receivers, ids and other
    // message-level fields are not checked by this default.
    return getPatientCreator().validate();
  }

  @Override
  default void addPatientId(II id) throws InvalidFieldException {
    getPatientCreator().addPatientId(id);
  }

  @Override
  default void addPatientConfidentialityCode(CE value) throws InvalidFieldException {
    getPatientCreator().addPatientConfidentialityCode(value);
  }

  @Override
  default void setPatientLastUpdateTime(String value) throws InvalidFieldException {
    // The String and IVLTS overloads stay separate so that each reaches the matching overload on
    // the patient creator. A null argument in a call needs a cast to choose one of them.
    getPatientCreator().setPatientLastUpdateTime(value);
  }

  @Override
  default void setPatientLastUpdateTime(IVLTS value) throws InvalidFieldException {
    getPatientCreator().setPatientLastUpdateTime(value);
  }

  @Override
  default void addPersonName(PN name) throws InvalidFieldException {
    getPatientCreator().addPersonName(name);
  }

  @Override
  default void setPersonBirthTime(TS value) throws InvalidFieldException {
    getPatientCreator().setPersonBirthTime(value);
  }

  @Override
  default void setPersonDeceasedTime(TS value) throws InvalidFieldException {
    getPatientCreator().setPersonDeceasedTime(value);
  }

  @Override
  default void addPersonBirthPlace(AD value) throws InvalidFieldException {
    getPatientCreator().addPersonBirthPlace(value);
  }

  @Override
  default void addPersonAddress(AD address) throws InvalidFieldException {
    getPatientCreator().addPersonAddress(address);
  }

  @Override
  default void setPersonAdministrativeGender(CE code) throws InvalidFieldException {
    getPatientCreator().setPersonAdministrativeGender(code);
  }

  @Override
  default void addPersonTelecom(TEL value) throws InvalidFieldException {
    getPatientCreator().addPersonTelecom(value);
  }

  @Override
  default void setPersonMultipleBirthInd(BL value) throws InvalidFieldException {
    getPatientCreator().setPersonMultipleBirthInd(value);
  }

  @Override
  default void setPersonDeceasedInd(BL value) throws InvalidFieldException {
    getPatientCreator().setPersonDeceasedInd(value);
  }

  @Override
  default void setPersonMultipleBirthOrder(INT value) throws InvalidFieldException {
    getPatientCreator().setPersonMultipleBirthOrder(value);
  }

  @Override
  default void addPersonPersonalRelationshipId(II relationshipId, String relationshipCode)
    throws InvalidFieldException {
    // The relationship code is passed along beside the id, so the patient creator, not this
    // interface, decides how the two are combined.
    getPatientCreator().addPersonPersonalRelationshipId(relationshipId, relationshipCode);
  }

  @Override
  default void addPersonPersonalRelationshipName(EN name, String relationshipCode)
    throws InvalidFieldException {
    getPatientCreator().addPersonPersonalRelationshipName(name, relationshipCode);
  }

  @Override
  default void addPersonEthnicGroup(CE value) throws InvalidFieldException {
    getPatientCreator().addPersonEthnicGroup(value);
  }

  @Override
  default void setPersonEducationLevel(CE value) throws InvalidFieldException {
    getPatientCreator().setPersonEducationLevel(value);
  }

  @Override
  default void setPersonMaritalStatus(CE value) throws InvalidFieldException {
    getPatientCreator().setPersonMaritalStatus(value);
  }

  @Override
  default void addPersonRace(CE code) throws InvalidFieldException {
    getPatientCreator().addPersonRace(code);
  }

  @Override
  default void setPersonReligion(CE code) throws InvalidFieldException {
    getPatientCreator().setPersonReligion(code);
  }

  @Override
  default void setPersonLivingArrangement(CE code) throws InvalidFieldException {
    getPatientCreator().setPersonLivingArrangement(code);
  }

  @Override
  default void addPersonDisabilityCode(CE value) throws InvalidFieldException {
    getPatientCreator().addPersonDisabilityCode(value);
  }

  @Override
  default void setOrganDonorInd(BL value) throws InvalidFieldException {
    getPatientCreator().setOrganDonorInd(value);
  }

  @Override
  default void addPersonLanguage(CE value) throws InvalidFieldException {
    getPatientCreator().addPersonLanguage(value);
  }

  @Override
  default void setPersonDescription(String value, String type) throws InvalidFieldException {
    getPatientCreator().setPersonDescription(value, type);
  }

  @Override
  default void addPersonCitizenship(CD code) throws InvalidFieldException {
    getPatientCreator().addPersonCitizenship(code);
  }

  @Override
  default void addPersonMembership(CE code, String classCode) throws InvalidFieldException {
    getPatientCreator().addPersonMembership(code, classCode);
  }

  @Override
  default void setPatientVIPCode(CE code) throws InvalidFieldException {
    getPatientCreator().setPatientVIPCode(code);
  }

  @Override
  default void addPersonOtherIDs(II id, II organizationId, ON organizationName,
                                 AD organizationAddress) throws InvalidFieldException {
    // The organization arguments describe the body that issued the extra id, and they are
    // forwarded in the same order.
    getPatientCreator().addPersonOtherIDs(id, organizationId, organizationName, organizationAddress);
  }

  @Override
  default void addProviderOrganization(II id, String name, String telecom)
    throws InvalidFieldException {
    getPatientCreator().addProviderOrganization(id, name, telecom);
  }

  /**
   * Every argument is forwarded by position, and several neighbours share a type, such as the
   * List<II> ids or the plan date strings. Reordering parameters here without reordering the call
   * below would swap values without any compile error.
   */
  @Override
  default void addCoveredParty(
    Integer priorityNumber, List<II> policyId, CD planType, CD functionCode,
    List<II> payorId, List<ON> payorName, List<AD> payorAddress, List<TEL> payorTelecom,
    List<EN> payorContactName, List<II> groupId, String groupName, String planEffectiveDate,
    String planExpirationDate, List<PN> policyHolderName, List<AD> policyHolderAddress,
    String policyHolderBirthTime, CD policyHolderRelationshipCode, List<II> sponsorId,
    List<ON> sponsorName
  ) throws InvalidFieldException {
    // The argument order must match the patient creator's addCoveredParty signature one to one.
    getPatientCreator().addCoveredParty(
      priorityNumber, policyId, planType, functionCode, payorId, payorName, payorAddress,
      payorTelecom, payorContactName, groupId, groupName, planEffectiveDate,
      planExpirationDate, policyHolderName, policyHolderAddress, policyHolderBirthTime,
      policyHolderRelationshipCode, sponsorId, sponsorName
    );
  }

  /**
   * As with addCoveredParty, the start and end dates are both Strings, and the organization and
   * contact-person lists of the same element type can be swapped without the compiler noticing, so
   * keep the order in step with the call below.
   */
  @Override
  default void addContactParty(
    String startDate, String endDate, CE code, List<AD> address, List<TEL> telecom,
    List<ON> organizationName, List<II> organizationId, CE organizationCode,
    List<II> organizationContactPartyId, List<AD> organizationContactPartyAddress,
    List<TEL> organizationContactPartyTelecom, List<PN> organizationContactPersonName,
    List<II> contactPersonId, List<PN> contactPersonName, CE contactPersonGender,
    String contactPersonBirthTime, List<AD> contactPersonAddress, List<TEL> contactPersonTelecom,
    CE contactPersonLanguage
  ) throws InvalidFieldException {
    // This forwards exactly the parameters received. No lists are copied or checked for null here.
    getPatientCreator().addContactParty(
      startDate, endDate, code, address, telecom, organizationName, organizationId, organizationCode,
      organizationContactPartyId, organizationContactPartyAddress,
      organizationContactPartyTelecom, organizationContactPersonName,
      contactPersonId, contactPersonName, contactPersonGender,
      contactPersonBirthTime, contactPersonAddress, contactPersonTelecom, contactPersonLanguage
    );
  }

  @Override
  default void addGuarantor(List<II> id, AD address, TEL telecom, String startDate,
                            String endDate, List<II> guarantorPersonId, List<PN> guarantorPersonName,
                            List<CS> guarantorPersonLanguageCode,
                            CS guarantorPersonPersonalRelationshipCode) throws InvalidFieldException {
    getPatientCreator().addGuarantor(
      id, address, telecom, startDate, endDate, guarantorPersonId, guarantorPersonName,
      guarantorPersonLanguageCode, guarantorPersonPersonalRelationshipCode
    );
  }
}
