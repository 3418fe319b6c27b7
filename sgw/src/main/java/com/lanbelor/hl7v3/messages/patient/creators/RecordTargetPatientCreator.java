/*
 * Builds the COCTMT050000UV01 patient used in patient-consumer messages, one patient per builder
 * instance. The constructor creates the patient (class PAT, active status) and its person (PSN,
 * INSTANCE). Each PatientCreator call then writes straight into that shared person or patient.
 * Set-style calls overwrite the previous value, while add-style calls append to a list and skip
 * null input. validate only checks that an id and a name are present, and getPatient returns the
 * live patient rather than a copy.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.COCTMT030000UV04Citizen;
import com.lanbelor.hl7v3.ws.common.COCTMT030000UV04LanguageCommunication;
import com.lanbelor.hl7v3.ws.common.COCTMT030000UV04OtherIDs;
import com.lanbelor.hl7v3.ws.common.COCTMT030000UV04Person;
import com.lanbelor.hl7v3.ws.common.COCTMT050000UV01Patient;
import com.lanbelor.hl7v3.ws.common.COCTMT150000UV02Organization;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;

import java.util.List;

public class RecordTargetPatientCreator implements PatientCreator<COCTMT050000UV01Patient> {
	/**
	 * This is the single patient owned by the builder, and every call mutates it. Because
	 * getPatient hands out this same reference, changes made after getPatient are still visible to
	 * the caller.
	 */
	private COCTMT050000UV01Patient patient;
	
	/**
	 * Default class constructor
	 */
	public RecordTargetPatientCreator() {
		this.patient = new COCTMT050000UV01Patient();
		COCTMT030000UV04Person person = new COCTMT030000UV04Person();
		// The person is wrapped through the peconsumer object factory before its codes are set.
		// The wrapper keeps the same person reference, so later person setters reach the wrapped
		// element.
		this.patient.setPatientPerson(ObjectFactories.peconsumerObjectFactory.createCOCTMT050000UV01PatientPatientPerson(person));
	    this.patient.getClassCode().add("PAT");
		// setting status code
	    this.patient.setStatusCode(BasicCreator.createStatusCodeActive());
	    person.getClassCode().add("PSN");
	    person.setDeterminerCode("INSTANCE");
	}
	
	/**
	 * Gets a generated patient
	 * @return generated patient 
	 */
	@Override
	public COCTMT050000UV01Patient getPatient() {
		return this.patient;
	}

	/**
	 * Validates a generated patient
	 * @return true if patient is valid, otherwise false 
	 */
	@Override
	public boolean validate() {
		// This fails when the patient, its id list or the person element is missing, or when the
		// id list or the name list is empty. For example, one addPatientId with no addPersonName
		// gives false. No other field is checked.
		if(	this.patient == null ||
			this.patient.getId() == null ||
			this.patient.getId().size() <= 0 ||
			this.patient.getPatientPerson() == null ||
			this.patient.getPatientPerson().getValue() == null ||
			this.patient.getPatientPerson().getValue().getName() == null ||
			this.patient.getPatientPerson().getValue().getName().size() <= 0) {

			return false;
		}
		return true;	
	}

	/**
	 * Adds patient identifier
	 * @param id patient identifier
	 * @throws InvalidFieldException invalid parameter exception
	 */
	@Override
	public void addPatientId(II id) throws InvalidFieldException {
		// Ids are appended through CommandUtils.addIfNotNull to the list that validate requires to
		// be non-empty.
		CommandUtils.addIfNotNull(this.patient.getId(), id);
	}

	/**
	 * Adds patient confidentiality code
	 * @param code patient confidentiality code
	 * @throws InvalidFieldException invalid parameter exception
	 */
	@Override
	public void addPatientConfidentialityCode(CE code)
			throws InvalidFieldException {
		// This replaces any earlier confidentiality code; passing null sets it to null.
		this.patient.setConfidentialityCode(code);
	}

	/**
	 * Sets patient last update time
	 * @param time last update time value
	 * @throws InvalidFieldException invalid parameter exception
	 */
	@Override
	public void setPatientLastUpdateTime(IVLTS time) throws InvalidFieldException {
		// The last update time is stored as the patient's effectiveTime, replacing any earlier
		// value.
		this.patient.setEffectiveTime(time);
	
	}

	/**
	 * Adds PN object as a name to patient
	 * @param name patient name
	 * @throws InvalidFieldException invalid parameter exception
	 */
	@Override
	public void addPersonName(PN name) throws InvalidFieldException {
		// A null name is skipped. Otherwise the PN is converted to an EN by NameCreator before it
		// is appended, so at least one non-null name is needed for validate to pass.
		if(name != null)
			CommandUtils.addIfNotNull(this.patient.getPatientPerson().getValue().getName(), NameCreator.createName(name, EN.class));
	}

	/**
	 * Sets birth time to patient
	 * @param time patient's birth time
	 * @throws InvalidFieldException invalid parameter exception
	 */
	@Override
	public void setPersonBirthTime(TS time) throws InvalidFieldException {
		// Like the other person setters, this overwrites the current value, and a null argument
		// clears it.
		this.patient.getPatientPerson().getValue().setBirthTime(time);
		
	}

	/**
	 * Sets deceased time to patient
	 * @param deceasedTime patient's deceased time
	 * @throws InvalidFieldException invalid parameter exception
	 */
	@Override
	public void setPersonDeceasedTime(TS deceasedTime)
			throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setDeceasedTime(deceasedTime);
		
	}

	@Override
	public void addPersonBirthPlace(AD value) throws InvalidFieldException {
	
		
	}

	@Override
	public void addPersonAddress(AD address) throws InvalidFieldException {
	
		
	}

	@Override
	public void setPersonAdministrativeGender(CE code)
			throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setAdministrativeGenderCode(code);
		
	}

	@Override
	public void addPersonTelecom(TEL value) throws InvalidFieldException {
	
		
	}

	@Override
	public void setPersonMultipleBirthInd(BL value)
			throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setMultipleBirthInd(value);
		
	}

	@Override
	public void setPersonDeceasedInd(BL value) throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setDeceasedInd(value);
		
	}

	@Override
	public void setPersonMultipleBirthOrder(INT value)
			throws InvalidFieldException {
		// The order is stored as multipleBirthOrderNumber. It is not checked against the
		// multiple-birth indicator set above.
		this.patient.getPatientPerson().getValue().setMultipleBirthOrderNumber(value);
	
		
	}


	@Override
	public void addPersonOtherIDs(II id, II organizationId, ON organizationName,
			AD organizationAddress) throws InvalidFieldException {
		// A null id adds nothing, even when organization details are given.
		if(id != null) {
			COCTMT030000UV04OtherIDs otherIDs = new COCTMT030000UV04OtherIDs();
			otherIDs.getId().add(id);
			// The scoping organization is created only when at least one of its three fields is
			// present. Each present field goes into its own list on the organization.
			if(organizationId != null || organizationName != null || organizationAddress != null) {
				COCTMT150000UV02Organization organization = new COCTMT150000UV02Organization();
				organization.setClassCode("ORG");
				organization.setDeterminerCode("INSTANCE");
				if(organizationId != null)
					organization.getId().add(organizationId);
				if(organizationName != null)
					organization.getName().add(organizationName);
				if(organizationAddress != null)
					organization.getAddr().add(organizationAddress);
				otherIDs.setScopingOrganization(ObjectFactories.peconsumerObjectFactory.createCOCTMT030000UV04OtherIDsScopingOrganization(organization));
			}
			// Each call appends a new OtherIDs entry, so passing the same id twice gives two
			// entries.
			this.patient.getPatientPerson().getValue().getAsOtherIDs().add(otherIDs);
		}
	}


	@Override
	public void addProviderOrganization(II id, String name,
			String contactPartyTelecom) throws InvalidFieldException {
	
		
	}

	@Override
	public void addPersonPersonalRelationshipName(EN name, String code)
			throws InvalidFieldException {
	
		
	}

	@Override
	public void addPersonPersonalRelationshipId(II id, String code)
			throws InvalidFieldException {
	
		
	}

	@Override
	public void addPersonEthnicGroup(CE value) throws InvalidFieldException {
		// Ethnic group, race and disability codes are appended to lists and null is skipped. The
		// education, living arrangement, marital status and religion codes overwrite the current
		// value instead.
		if(value != null)
			this.patient.getPatientPerson().getValue().getEthnicGroupCode().add(value);
		
	}

	@Override
	public void setPersonEducationLevel(CE value)
			throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setEducationLevelCode(value);
		
	}

	@Override
	public void setPersonLivingArrangement(CE value)
			throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setLivingArrangementCode(value);
		
	}

	@Override
	public void setPersonMaritalStatus(CE value) throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setMaritalStatusCode(value);
		
	}

	@Override
	public void addPersonRace(CE value) throws InvalidFieldException {
		if(value != null)
			this.patient.getPatientPerson().getValue().getRaceCode().add(value);
		
	}

	@Override
	public void setPersonReligion(CE value) throws InvalidFieldException {
		this.patient.getPatientPerson().getValue().setReligiousAffiliationCode(value);
		
	}

	@Override
	public void addPersonLanguage(CE value) throws InvalidFieldException {
		// Any exception raised while building or adding the language is rethrown as
		// InvalidFieldException, so callers deal with one checked type.
		try {
			if(value != null) {
				COCTMT030000UV04LanguageCommunication language = new COCTMT030000UV04LanguageCommunication();
				language.setLanguageCode(value);
				this.patient.getPatientPerson().getValue().getLanguageCommunication().add(language);
			}
		} catch(Exception ex) {
			throw new InvalidFieldException(ex);
		}
	}

	@Override
	public void setPersonDescription(String description, String mediaType)
			throws InvalidFieldException {
		// The text and the media type are both required. If either is null, the existing
		// description is left unchanged rather than cleared.
		if(description != null && mediaType != null) {
			// The description text becomes the ED value, tagged with the given media type.
			ED photo = new ED();
			photo.setMediaType(mediaType);
			photo.setValue(description);
			this.patient.getPatientPerson().getValue().setDesc(photo);
		}
	}

	@Override
	public void addPersonCitizenship(CD code) throws InvalidFieldException {
		// A null code adds nothing. Otherwise CodeCreator converts the CD to a CE, which becomes
		// the code of a political organization wrapped in a new Citizen entry.
		if(code != null) {
			COCTMT030000UV04Citizen citizen = new COCTMT030000UV04Citizen();
			COCTMT150000UV02Organization value = new COCTMT150000UV02Organization();
			value.setCode(CodeCreator.createCode(code, CE.class));
			citizen.setPoliticalOrganization(value);
			// Each call appends one more citizenship entry, so dual citizenship means two calls.
			CommandUtils.addIfNotNull(this.patient.getPatientPerson().getValue().getAsCitizen(), citizen);
		}
	}

	@Override
	public void addPersonMembership(CE code, String membershipClassCode)
			throws InvalidFieldException {
	
		
	}

	@Override
	public void addPersonDisabilityCode(CE value) throws InvalidFieldException {
		if(value != null)
			this.patient.getPatientPerson().getValue().getDisabilityCode().add(value);
		
	}

	@Override
	public void setOrganDonorInd(BL value) throws InvalidFieldException {
		// The organ donor indicator overwrites any earlier value.
		this.patient.getPatientPerson().getValue().setOrganDonorInd(value);	
	}

	@Override
	public void setPatientVIPCode(CE value) throws InvalidFieldException {
		// The VIP code is set on the patient itself, not on the person, and replaces any earlier
		// value.
		this.patient.setVeryImportantPersonCode(value);
	}

	@Override
	public void addCoveredParty(Integer sequenceId, List<II> coverageId,
			CD coverageType, CD classCode, List<II> organizationId,
			List<ON> organizationName, List<AD> organizationAddress,
			List<TEL> organizationTelecom,
			List<EN> organizationContactPersonName,
			List<II> groupId, String groupName, String contractEffectiveTime,
			String contractExpirationTime, List<PN> policyHolderName,
			List<AD> policyHolderAddress, String policyHolderBirthTime,
			CD coveredPartyCode, List<II> remittanceId,
			List<ON> remittancerName) throws InvalidFieldException {
	
		
	}

	@Override
	public void addContactParty(String startDate, String endDate,
			CE contactPartyCode, List<AD> contactAddress,
			List<TEL> contactTelecom, List<ON> organizationName,
			List<II> organizationId, CE organizationCode,
			List<II> organizationContactPartyId,
			List<AD> organizationContactPartyAddress,
			List<TEL> organizationContactPartyTelecom,
			List<PN> organizationContactPersonName, List<II> contactPersonId,
			List<PN> contactPersonName, CE contactPersonGenderCode,
			String contactPersonBirthTime, List<AD> contactPersonAddress,
			List<TEL> contactPersonTelecom, CE contactPersonLanguageCode)
			throws InvalidFieldException {
	
		
	}

	@Override
	public void addGuarantor(List<II> id, AD address, TEL telecom,
			String effectiveTimeStart, String effectiveTimeEnd,
			List<II> guarantorId, List<PN> guarantorName,
			List<CS> guarantorLanguage, CS guarantorRelationshipCode)
			throws InvalidFieldException {
	
		
	}
}
