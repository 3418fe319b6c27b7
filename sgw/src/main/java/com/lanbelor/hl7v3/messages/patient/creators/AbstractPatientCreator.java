/*
 * Builds an HL7 v3 patient step by step, writing each value either onto the patient or onto the
 * Person held as the value of its patientPerson wrapper. A subclass must fill the `patient` field
 * with a patient whose patientPerson has a value before any add/set call, because every person
 * method casts that value to Person without a null check. The abstract class getters let the
 * helper creators build members, citizens, languages, relationships, other IDs, contact parties
 * and covered parties of the subclass's concrete types. `validate` then reports whether the
 * minimum content is present.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.datatype.creators.CitizenshipCreator;
import com.lanbelor.hl7v3.datatype.creators.ContactPartyCreator;
import com.lanbelor.hl7v3.datatype.creators.GuarantorCreator;
import com.lanbelor.hl7v3.datatype.creators.MemberCreator;
import com.lanbelor.hl7v3.datatype.creators.OtherIdsCreator;
import com.lanbelor.hl7v3.datatype.creators.PersonalRelationshipCreator;
import com.lanbelor.hl7v3.datatype.insurance.creators.CoverageDefinitionCreator;
import com.lanbelor.hl7v3.datatype.insurance.creators.CoverageRecordCreator;
import com.lanbelor.hl7v3.datatype.insurance.creators.CoveredPartyCreator;
import com.lanbelor.hl7v3.datatype.insurance.creators.PayorCreator;
import com.lanbelor.hl7v3.datatype.insurance.creators.PolicyOrProgramCreator;
import com.lanbelor.hl7v3.datatype.insurance.creators.SponsorCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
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
import com.lanbelor.hl7v3.ws.interfaces.Citizen;
import com.lanbelor.hl7v3.ws.interfaces.ContactParty;
import com.lanbelor.hl7v3.ws.interfaces.CoveredParty;
import com.lanbelor.hl7v3.ws.interfaces.LanguageCommunication;
import com.lanbelor.hl7v3.ws.interfaces.Member;
import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.hl7v3.ws.interfaces.Person;
import com.lanbelor.hl7v3.ws.interfaces.PersonalRelationship;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

/**
 * @param <T> the Patient type to create
 */
@SuppressWarnings("unchecked")
public abstract class AbstractPatientCreator<T extends Patient> implements PatientCreator<T> {
	/**
	 * Set by the subclass, usually in its constructor; nothing here checks it for null. getPatient
	 * returns this same object while later calls keep changing it.
	 */
	protected T patient;

	@Override
	public T getPatient() {
		return this.patient;
	}
	
	@Override
	public boolean validate() {
    	// True only when every link in the chain (patient, id list, patientPerson, its value, name
    	// list) is non-null and both lists hold at least one entry. Any missing link
    	// short-circuits to false instead of throwing, so this can be called on a half-built
    	// patient.
    	if ((patient != null) && (patient.getId() != null) && (patient.getId().size() > 0) &&
                (patient.getPatientPerson() != null) && (patient.getPatientPerson().getValue() != null) &&
                (((Person) patient.getPatientPerson().getValue()).getName() != null) &&
                (((Person) patient.getPatientPerson().getValue()).getName().size() > 0)) {
			return true;
		}

		return false;
    }

	public void addPatientId(II id) throws InvalidFieldException {
		CommandUtils.addIfNotNull(this.patient.getId(), id);
	}

	public void addPatientConfidentialityCode(CE value) throws InvalidFieldException {
		// The explicit check keeps null codes out of the list; a non-null code is appended, so
		// repeated calls build up several codes.
		if (value != null) {
			this.patient.getConfidentialityCode().add(value);
		}
	}

	public void setPatientLastUpdateTime(IVLTS effectiveTime) throws InvalidFieldException {
		// Plain setter on the patient, not the person: a later call replaces the earlier value and
		// null clears it.
		this.patient.setEffectiveTime(effectiveTime);
	}

	public void addPersonName(PN name) throws InvalidFieldException {
        // Names are appended, so repeated calls add several names; validate needs at least one.
        CommandUtils.addIfNotNull(((Person)this.patient.getPatientPerson().getValue()).getName(), name);
	}

	public void setPersonBirthTime(TS value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setBirthTime(value);
	}

	public void setPersonDeceasedTime(TS value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setDeceasedTime(value);
	}

	public void addPersonAddress(AD address) throws InvalidFieldException {
		CommandUtils.addIfNotNull(((Person)this.patient.getPatientPerson().getValue()).getAddr(), address);
	}

	public void setPersonAdministrativeGender(CE code) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setAdministrativeGenderCode(code);
	}

	public void addPersonTelecom(TEL value) throws InvalidFieldException {
		if (value != null) {
			// The value is rewritten before the TEL is stored. If getTelecomValue cannot make a
			// URI of it, the value becomes null, but the TEL is still added.
			value.setValue(getTelecomValue(value.getValue()));
			((Person)this.patient.getPatientPerson().getValue()).getTelecom().add(value);
		}
	}
    
	/**
	 * Returns the string unchanged when java.net.URI accepts it. Otherwise, if a colon appears
	 * after position 0, it keeps everything up to and including the first colon and URL-encodes
	 * the rest with the one-argument URLEncoder.encode, which uses the platform default charset.
	 * For example, "tel:+1 555 0100" fails URI parsing because of the spaces, so the result is
	 * "tel:" + "%2B1+555+0100". If there is no usable prefix, or the input is null, it returns
	 * null.
	 */
	private String getTelecomValue(String value) {
		String ret = null;
		if (value != null) {
			try {
				new URI(value);
				ret = value;
			}
			catch (URISyntaxException e) {
				// Requiring the index to be greater than 0 means an empty scheme such as ":abc" is
				// not accepted, and the method returns null.
				if (value.indexOf(":") > 0) {
					String prefix = value.substring(0, value.indexOf(":") + 1);
					String suffix = URLEncoder.encode(value.substring(value.indexOf(":") + 1));
					ret = prefix + suffix;
				}
			}
		}
		
		return ret;
	}
	
	public void setPersonMultipleBirthInd(BL value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setMultipleBirthInd(value);
	}

	public void setPersonDeceasedInd(BL value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setDeceasedInd(value);
	}

	public void setPersonMultipleBirthOrder(INT value) throws InvalidFieldException {
		((Person) this.patient.getPatientPerson().getValue()).setMultipleBirthOrderNumber(value);
	}

	public void addPersonEthnicGroup(CE value) throws InvalidFieldException {
		if (value != null) {
			((Person)this.patient.getPatientPerson().getValue()).getEthnicGroupCode().add(value);
		}
	}

	public void setPersonEducationLevel(CE value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setEducationLevelCode(value);
	}

	public void setPersonMaritalStatus(CE value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setMaritalStatusCode(value);
	}

	public void addPersonRace(CE value) throws InvalidFieldException {
		if (value != null) {
			((Person)this.patient.getPatientPerson().getValue()).getRaceCode().add(value);
		}
	}
	
	public void setPersonReligion(CE value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setReligiousAffiliationCode(value);
	}

	public void setPersonLivingArrangement(CE value) throws InvalidFieldException {
		((Person)this.patient.getPatientPerson().getValue()).setLivingArrangementCode(value);
	}

	public void addPersonDisabilityCode(CE value) throws InvalidFieldException {
		if (value != null) {
			((Person)this.patient.getPatientPerson().getValue()).getDisabilityCode().add(value);
		}		
	}
	
	public void setOrganDonorInd(BL value) throws InvalidFieldException {
		((Person) this.patient.getPatientPerson().getValue()).setOrganDonorInd(value);		
	}
	
	public void setPatientVIPCode(CE value) throws InvalidFieldException {
		this.patient.setVeryImportantPersonCode(value);		
	}
	
	/**
	 * Nothing changes unless both the text and its media type are given, so a previous description
	 * survives a partial call. A full call replaces the earlier desc.
	 */
	public void setPersonDescription(String value, String type) throws InvalidFieldException {
		if (value != null && type != null) {
			ED photo = new ED();		
            photo.setMediaType(type);
            photo.setValue(value);
			((Person)patient.getPatientPerson().getValue()).setDesc(photo);
		}
	}

	/**
	 * MemberCreator builds the entry using the subclass's member class, and the result goes into
	 * the person's asMember list.
	 */
	public void addPersonMembership(CE code, String classCode) throws InvalidFieldException {
        CommandUtils.addIfNotNull(((Person)patient.getPatientPerson().getValue()).getAsMember(), 
        		MemberCreator.createMember(code, classCode, getMemberClass()));
	}

	protected abstract <M extends Member> Class<M> getMemberClass();

	public void addPersonCitizenship(CD code) throws InvalidFieldException {
        CommandUtils.addIfNotNull(((Person)patient.getPatientPerson().getValue()).getAsCitizen(),
        		CitizenshipCreator.createCitizenship(code, getCitizenClass()));		
	}

	protected abstract <C extends Citizen> Class<C> getCitizenClass();

	/*
	 * Language
	 */
	public void addPersonLanguage(CE code) throws InvalidFieldException {
		// The language object is built by reflection, so the class from getLanguageClass needs an
		// accessible no-arg constructor. A null class or null code silently adds nothing. Any
		// exception from instantiation or from reaching the person is rethrown as
		// InvalidFieldException.
		try {
			if (code != null && getLanguageClass() != null) {
				LanguageCommunication language = getLanguageClass().newInstance();
				language.setLanguageCode(code);
				((Person) patient.getPatientPerson().getValue()).getLanguageCommunication().add(language);
			}
		}
		catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}

	protected abstract <L extends LanguageCommunication> Class<L> getLanguageClass();

	protected abstract <P extends PersonalRelationship> Class<P> getPersonalRelationshipClass();
	protected abstract <M extends ContactParty> Class<M> getContactPartyClass();
    protected abstract <C extends CoveredParty> Class<C> getCoveredPartyClass();

    public void addPersonOtherIDs(II id, II organizationId, ON organizationName, AD organizationAddress) throws InvalidFieldException {
        CommandUtils.addIfNotNull(((Person) patient.getPatientPerson().getValue()).getAsOtherIDs(), 
        		OtherIdsCreator.createOtherIds(id, organizationId, organizationName, organizationAddress, getOtherIDsClass()));
    }

	protected abstract <O extends OtherIDs> Class<O> getOtherIDsClass();

	public void addPersonPersonalRelationshipName(EN name, String relationshipCode) throws InvalidFieldException {
        // All three conditions must hold; otherwise the call does nothing and raises no error.
        if (name != null && relationshipCode != null && getPersonalRelationshipClass() != null) {
			// The relationship code is the key. When the extractor returns an existing
			// relationship for this code, the name is added to it. Otherwise a new relationship
			// with no id is created and appended to the person, where a later name or id call with
			// the same code can be matched to it.
			PersonalRelationship personalRelationship = PatientExtractor.extractPersonalRelationship(patient, relationshipCode);
			if (personalRelationship == null) {
				personalRelationship = PersonalRelationshipCreator.createPersonalRelationship(relationshipCode, null, name, getPersonalRelationshipClass());
				((Person) patient.getPatientPerson().getValue()).getPersonalRelationship().add(personalRelationship);
			}
			else {
				PersonalRelationshipCreator.addName(personalRelationship, name);
			}
		}
	}

	public void addPersonPersonalRelationshipId(II relationshipId, String relationshipCode) throws InvalidFieldException {
        if (relationshipId != null && relationshipCode != null && getPersonalRelationshipClass() != null) {
			// Mirrors the name variant: same lookup by code, but here a new relationship is
			// created with the id and no name, or the id is added to the one found.
			PersonalRelationship personalRelationship = PatientExtractor.extractPersonalRelationship(patient, relationshipCode);
			if (personalRelationship == null) {
				personalRelationship = PersonalRelationshipCreator.createPersonalRelationship(relationshipCode, relationshipId, null, getPersonalRelationshipClass());
				((Person) patient.getPatientPerson().getValue()).getPersonalRelationship().add(personalRelationship);
			}
			else {
				PersonalRelationshipCreator.addId(personalRelationship, relationshipId);
			}
		}
	}

    /*
     * Guarantor
     */
	@Override
	public void addGuarantor(List<II> id, AD address, TEL telecom, String startDate, String endDate, List<II> guarantorPersonId,
			List<PN> guarantorPersonName, List<CS> guarantorPersonLanguageCode, CS guarantorPersonPersonalRelationshipCode) throws InvalidFieldException {
        // Unlike the other person-level creators, the guarantor creator gets no subclass-specific
        // class. The result goes into the person's guarantorRole list.
        CommandUtils.addIfNotNull(((Person) patient.getPatientPerson().getValue()).getGuarantorRole(), 
        		GuarantorCreator.createGuarantor(id, address, telecom, startDate, endDate, guarantorPersonId,
        				guarantorPersonName, guarantorPersonLanguageCode, guarantorPersonPersonalRelationshipCode));		
	}

    /*
     * ContactParty
     */
	public void addContactParty(String startDate, String endDate, CE code, List<AD> address, List<TEL> telecom, List<ON> organizationName,
			List<II> organizationId, CE organizationCode, List<II> organizationContactPartyId, List<AD> organizationContactPartyAddress,
			List<TEL> organizationContactPartyTelecom, List<PN> organizationContactPersonName, List<II> contactPersonId,
			List<PN> contactPersonName, CE contactPersonGender, String contactPersonBirthTime, List<AD> contactPersonAddress,
			List<TEL> contactPersonTelecom, CE contactPersonLanguage) throws InvalidFieldException {
        // Every argument is passed straight through in the same order; only getContactPartyClass
        // decides the concrete type of the entry added to the person's contactParty list.
        CommandUtils.addIfNotNull(((Person) patient.getPatientPerson().getValue()).getContactParty(), 
        		ContactPartyCreator.createContactParty(startDate, endDate, code, address, telecom, organizationName,
        				organizationId, organizationCode, organizationContactPartyId, organizationContactPartyAddress,
        				organizationContactPartyTelecom, organizationContactPersonName, contactPersonId, contactPersonName,
        				contactPersonGender, contactPersonBirthTime, contactPersonAddress, contactPersonTelecom,
        				contactPersonLanguage, getContactPartyClass()));		
	}

    /*
     * CoveredParty
     */
	public void addCoveredParty(Integer priorityNumber, List<II> policyId, CD planType, CD functionCode, List<II> payorId,
			List<ON> payorName, List<AD> payorAddress, List<TEL> payorTelecom, List<EN> payorContactName,
			List<II> groupId, String groupName, String planEffectiveDate, String planExpirationDate,
			List<PN> policyHolderName, List<AD> policyHolderAddress, String policyHolderBirthTime, CD policyHolderRelationshipCode,
            List<II> sponsorId, List<ON> sponsorName) throws InvalidFieldException {
        // The structure is built from the inside out. The coverage definition, payor and sponsor
        // go into the policy-or-program, which goes into a coverage record carrying
        // priorityNumber, which is wrapped in a covered party of the subclass's type. The result
        // is attached to the patient's coveredPartyOf list, not to the person.
        CommandUtils.addIfNotNull(patient.getCoveredPartyOf(),
        		CoveredPartyCreator.createCoveredParty(getCoveredPartyClass(),
        				CoverageRecordCreator.createCoverageRecord(priorityNumber,
        						PolicyOrProgramCreator.createPolicyOrProgram(policyId, planType, functionCode,
        								CoverageDefinitionCreator.createCoverageDefinition(groupId, groupName),
        								PayorCreator.createPayor(payorId, payorName, payorAddress, payorTelecom, payorContactName),
        								SponsorCreator.createSponsor(sponsorId, sponsorName), planEffectiveDate, planExpirationDate,
        								policyHolderName, policyHolderBirthTime, policyHolderAddress))));
	}
}
