/*
 * Builds an HL7 v3 encounter message by pairing the message wrapper inherited from
 * BasicMessageCreator with a separate encounter event creator that holds the patient and encounter
 * data. The constructor stamps the message id and acknowledgement code, then creates the event
 * creator reflectively from the class a subclass names. Every patient, person, contact, coverage,
 * guarantor and encounter method here forwards its arguments unchanged to that event creator, and
 * its exceptions reach the caller as thrown. Subclasses build their own control act wrapper after
 * this constructor returns and attach the event taken from getEncounterEvent.
 */
package com.lanbelor.hl7v3.pam.creator;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.creators.BasicMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.EncounterMessageCreator;
import com.lanbelor.hl7v3.pam.encounter.creator.BasicEncounterEventCreator;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.COCTMT050002UV04Patient;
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
import com.lanbelor.hl7v3.ws.pam.interfaces.EncounterEvent;

import java.util.Date;
import java.util.List;

public abstract class BasicEncounterMessageCreator<T extends Message, E extends EncounterEvent> extends BasicMessageCreator<T> implements EncounterMessageCreator<T, E> {
	/**
	 * Assigned once, in the constructor, and never replaced here; every delegating method below
	 * dereferences it, so it is set on any instance whose construction finished without throwing.
	 */
	protected BasicEncounterEventCreator<E> encounterEventCreator;
	
	/**
	 * The steps run in a fixed order: super() must already have created message before it is
	 * touched, and the event creator must exist before a subclass constructor calls
	 * getEncounterEvent.
	 */
	protected BasicEncounterMessageCreator() throws InvalidFieldException {
		super();		
		
		// The extension is the construction time in milliseconds as a decimal string under a fixed
		// root, e.g. a clock reading of 1234567890123 gives extension "1234567890123", so the id
		// is fixed when the creator is built.
		message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.13", String.valueOf(new Date().getTime())));
		
		// AL is the HL7 acknowledgement condition for always, requested for every message built on
		// this base.
		setAcceptAckCode(AcknowledgementCondition.AL);
		
		// The hook runs from the base constructor, before subclass field initializers, so
		// implementations must return a constant class and read no instance state;
		// Class.newInstance also needs an accessible no-argument constructor on that class.
		try {
			encounterEventCreator = getEncounterEventCreatorClazz().newInstance();
		} catch (InstantiationException e) {
			throw new InvalidFieldException(e);
		} catch (IllegalAccessException e) {
			throw new InvalidFieldException(e);
		}
	}
	
	/**
	 * Read straight from the event creator; this class keeps no copy of the patient.
	 */
	@Override
	public COCTMT050002UV04Patient getPatient() {
		return encounterEventCreator.getPatient();
	}
	
	@Override
	public boolean validate() {
		return encounterEventCreator.validate();
	}
	
	@Override
	public void addPatientId(II value) throws InvalidFieldException {
		encounterEventCreator.addPatientId(value);
	}

	@Override
	public void addPatientConfidentialityCode(CE value) throws InvalidFieldException {
		encounterEventCreator.addPatientConfidentialityCode(value);
	}

	@Override
	public void setPatientLastUpdateTime(IVLTS value) throws InvalidFieldException {
		encounterEventCreator.setPatientLastUpdateTime(value);
	}

	@Override
	public void addPersonName(PN value) throws InvalidFieldException {
		encounterEventCreator.addPersonName(value);
	}

	@Override
	public void setPersonBirthTime(TS value) throws InvalidFieldException {
		encounterEventCreator.setPersonBirthTime(value);
	}

	@Override
	public void setPersonDeceasedTime(TS value) throws InvalidFieldException {
		encounterEventCreator.setPersonDeceasedTime(value);
	}

	@Override
	public void addPersonBirthPlace(AD value) throws InvalidFieldException {
		encounterEventCreator.addPersonBirthPlace(value);
	}
	
	@Override
	public void addPersonAddress(AD value) throws InvalidFieldException {
		encounterEventCreator.addPersonAddress(value);
	}

	@Override
	public void setPersonAdministrativeGender(CE value) throws InvalidFieldException {
		encounterEventCreator.setPersonAdministrativeGender(value);
	}

	@Override
	public void addPersonTelecom(TEL value) throws InvalidFieldException {
		encounterEventCreator.addPersonTelecom(value);
	}
	
	@Override
	public void setPersonMultipleBirthInd(BL value) throws InvalidFieldException {
		encounterEventCreator.setPersonMultipleBirthInd(value);
	}

	@Override
	public void setPersonDeceasedInd(BL value) throws InvalidFieldException {
		encounterEventCreator.setPersonDeceasedInd(value);
	}

	@Override
	public void setPersonMultipleBirthOrder(INT value) throws InvalidFieldException {
		encounterEventCreator.setPersonMultipleBirthOrder(value);
	}

	@Override
	public void addPersonPersonalRelationshipId(II value, String relationshipCode) throws InvalidFieldException {
		encounterEventCreator.addPersonPersonalRelationshipId(value, relationshipCode);
	}

	@Override
	public void addPersonPersonalRelationshipName(EN value, String relationshipCode) throws InvalidFieldException {
		encounterEventCreator.addPersonPersonalRelationshipName(value, relationshipCode);
	}

	@Override
	public void addPersonEthnicGroup(CE value) throws InvalidFieldException {
		encounterEventCreator.addPersonEthnicGroup(value);
	}

	@Override
	public void setPersonEducationLevel(CE value) throws InvalidFieldException {
		encounterEventCreator.setPersonEducationLevel(value);
	}

	@Override
	public void setPersonMaritalStatus(CE value) throws InvalidFieldException {
		encounterEventCreator.setPersonMaritalStatus(value);
	}

	@Override
	public void addPersonRace(CE value) throws InvalidFieldException {
		encounterEventCreator.addPersonRace(value);
	}

	@Override
	public void setPersonReligion(CE value) throws InvalidFieldException {
		encounterEventCreator.setPersonReligion(value);
	}

	@Override
	public void setPersonLivingArrangement(CE value) throws InvalidFieldException {
		encounterEventCreator.setPersonLivingArrangement(value);
	}

	@Override
	public void addPersonDisabilityCode(CE value) throws InvalidFieldException {
		encounterEventCreator.addPersonDisabilityCode(value);
	}
	
	@Override
	public void setOrganDonorInd(BL organDonorInd) throws InvalidFieldException {
		encounterEventCreator.setOrganDonorInd(organDonorInd);
	}

	@Override
	public void addPersonLanguage(CE value) throws InvalidFieldException {
		encounterEventCreator.addPersonLanguage(value);
	}
	
	@Override
	public void setPersonDescription(String value, String type) throws InvalidFieldException {
		encounterEventCreator.setPersonDescription(value, type);
	}
	
	@Override
	public void addPersonCitizenship(CD value) throws InvalidFieldException {
		encounterEventCreator.addPersonCitizenship(value);
	}

	@Override
	public void addPersonMembership(CE value, String classCode) throws InvalidFieldException {
		encounterEventCreator.addPersonMembership(value, classCode);
	}

	@Override
	public void setPatientVIPCode(CE value) throws InvalidFieldException {
		encounterEventCreator.setPatientVIPCode(value);
	}

	@Override
	public void addPersonOtherIDs(II idNumber, II issuingAuthorityIdRoot, ON issuingAuthorityName, AD issuingAuthorityAddress) throws InvalidFieldException {
		encounterEventCreator.addPersonOtherIDs(idNumber, issuingAuthorityIdRoot, issuingAuthorityName, issuingAuthorityAddress);
	}
	
	@Override
	public void addProviderOrganization(II value, String name, String telecom) throws InvalidFieldException {
		encounterEventCreator.addProviderOrganization(value, name, telecom);
	}
	
	/**
	 * Arguments go through positionally; several parameters share a type (List<II>, List<AD>,
	 * List<TEL>, List<PN>, String dates), so swapping two of them still compiles but files data
	 * under the wrong part of the contact party.
	 */
	@Override
	public void addContactParty(String startDate, String endDate, CE code, List<AD> address, List<TEL> telecom, List<ON> organizationName, List<II> organizationId, CE organizationCode, List<II> organizationContactPartyId, List<AD> organizationContactPartyAddress, List<TEL> organizationContactPartyTelecom, List<PN> organizationContactPersonName, List<II> contactPersonId, List<PN> contactPersonName, CE contactPersonGender, String contactPersonBirthTime, List<AD> contactPersonAddress, List<TEL> contactPersonTelecom, CE contactPersonLanguage) throws InvalidFieldException {
		encounterEventCreator.addContactParty(startDate, endDate, code, address, telecom, organizationName, organizationId, organizationCode, organizationContactPartyId, organizationContactPartyAddress, organizationContactPartyTelecom, organizationContactPersonName, contactPersonId, contactPersonName, contactPersonGender, contactPersonBirthTime, contactPersonAddress, contactPersonTelecom, contactPersonLanguage);
	}

	/**
	 * Same positional pass-through as addContactParty: the three String dates and many same-typed
	 * lists must stay in the event creator's order, since the compiler cannot catch a swapped
	 * pair.
	 */
	@Override
	public void addCoveredParty(Integer priorityNumber, List<II> policyId, CD planType, CD functionCode, List<II> payorId, List<ON> payorName, List<AD> payorAddress, List<TEL> payorTelecom, List<EN> payorContactName, List<II> groupId, String groupName, String planEffectiveDate, String planExpirationDate, List<PN> policyHolderName, List<AD> policyHolderAddress, String policyHolderBirthTime, CD policyHolderRelationshipCode, List<II> sponsorId, List<ON> sponsorName) throws InvalidFieldException {
		encounterEventCreator.addCoveredParty(priorityNumber, policyId, planType, functionCode, payorId, payorName, payorAddress, payorTelecom, payorContactName, groupId, groupName, planEffectiveDate, planExpirationDate, policyHolderName, policyHolderAddress, policyHolderBirthTime, policyHolderRelationshipCode, sponsorId, sponsorName);
	}

	/**
	 * The two effective time strings and the id lists are forwarded in order without parsing or
	 * checks here.
	 */
	@Override
	public void addGuarantor(List<II> id, AD address, TEL telecom, String effectiveStartTime, String effectiveEndTime, List<II> personIds, List<PN> personNames, List<CS> personLanguageCodes, CS personPersonalRelationshipCode) throws InvalidFieldException {
		encounterEventCreator.addGuarantor(id, address, telecom, effectiveStartTime, effectiveEndTime, personIds, personNames, personLanguageCodes, personPersonalRelationshipCode);
	}

	/**
	 * Subclass constructors place the object returned here inside their control act subject, so
	 * the message refers to whatever instance the event creator hands back at that moment.
	 */
	@Override
	public E getEncounterEvent() {
		return encounterEventCreator.getEncounterEvent();
	}
	
	@Override
	public void setEncounterEffectiveTime(IVLTS effectiveTime) throws InvalidFieldException {
		encounterEventCreator.setEncounterEffectiveTime(effectiveTime);
	}
	
	@Override
	public void addEncounterAttender(II identifier, EN name) throws InvalidFieldException {
		encounterEventCreator.addEncounterAttender(identifier, name);
	}
	
	@Override
	public void setEncounterReferrer(II identifier, EN name) throws InvalidFieldException {
		encounterEventCreator.setEncounterReferrer(identifier, name);
	}
	
	@Override
	public void addEncounterConsultant(II identifier, EN name) throws InvalidFieldException {
		encounterEventCreator.addEncounterConsultant(identifier, name);
	}

	@Override
	public void setEncounterAdmitter(II identifier, EN name) throws InvalidFieldException {
		encounterEventCreator.setEncounterAdmitter(identifier, name);
	}

	@Override
	public void setEncounterCode(CD code) throws InvalidFieldException {
		encounterEventCreator.setEncounterCode(code);
	}

	@Override
	public void setEncounterPriorityCode(CE priorityCode) throws InvalidFieldException {
		encounterEventCreator.setEncounterPriorityCode(priorityCode);		
	}
	
	/**
	 * Two overloads, a primitive flag and an HL7 BL value; each forwards to the matching overload
	 * on the event creator, so any conversion of the primitive happens there.
	 */
	@Override
	public void setEncounterPreAdmitTestInd(boolean preAdmitTestInd) throws InvalidFieldException {
		encounterEventCreator.setEncounterPreAdmitTestInd(preAdmitTestInd);
	}
	
	@Override
	public void setEncounterPreAdmitTestInd(BL preAdmitTestInd) throws InvalidFieldException {
		encounterEventCreator.setEncounterPreAdmitTestInd(preAdmitTestInd);
	}

	@Override
	public void setEncounterAdmissionReferralSourceCode(CE admissionReferralSourceCode) throws InvalidFieldException {
		encounterEventCreator.setEncounterAdmissionReferralSourceCode(admissionReferralSourceCode);
	}

	@Override
	public void addEncounterSpecialArrangementCode(CE specialArrangementCode) throws InvalidFieldException {
		encounterEventCreator.addEncounterSpecialArrangementCode(specialArrangementCode);
	}

	@Override
	public void addEncounterSpecialCourtesiesCode(CE specialCourtesiesCode) throws InvalidFieldException {
		encounterEventCreator.addEncounterSpecialCourtesiesCode(specialCourtesiesCode);
	}

	@Override
	public void addEncounterId(II id) throws InvalidFieldException {
		encounterEventCreator.addEncounterId(id);
	}

	@Override
	public void setEncounterDischargeDispositionCode(CE code) throws InvalidFieldException {
		encounterEventCreator.setEncounterDischargeDispositionCode(code);
	}

	/**
	 * Admission and discharge dates arrive as raw strings and are not parsed here; any format
	 * check belongs to the event creator.
	 */
	@Override
	public void setEncounterAdmissionDate(String date) throws InvalidFieldException {
		encounterEventCreator.setEncounterAdmissionDate(date);
	}
	
	@Override
	public void setEncounterDischargeDate(String date) throws InvalidFieldException {
		encounterEventCreator.setEncounterDischargeDate(date);
	}		
	
	@Override
	public void addEncounterLocation(CE personLocationType, II idNumber, String wing, String room, String bed, String building, String floor) throws InvalidFieldException {
		encounterEventCreator.addEncounterLocation(personLocationType, idNumber, wing, room, bed, building, floor);
	}

	/**
	 * Must name a creator whose event type is E, so getEncounterEvent yields the event type the
	 * subclass message expects; it is called only from the constructor here.
	 */
	protected abstract Class<? extends BasicEncounterEventCreator<E>> getEncounterEventCreatorClazz(); 
	
}
