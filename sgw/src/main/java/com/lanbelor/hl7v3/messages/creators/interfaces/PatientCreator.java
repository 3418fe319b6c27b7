/*
 * Defines the contract for building an HL7 v3 patient object of type T one piece at a time,
 * covering identifiers, names, dates, coded attributes, addresses, telecoms and related parties.
 * Each abstract method takes a ready HL7 datatype such as II, CE, PN, TS or AD and is left to the
 * implementer. The default overloads build that datatype from plain strings or primitives, using
 * the shared creator helpers, and pass it to their abstract twin. Many string defaults skip the
 * call when the main argument is null, so an absent value adds nothing. getPatient returns the
 * result and validate reports on it, but the interface itself enforces no call order.
 */
package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.datatype.creators.AddressCreator;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AdxpCity;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.ImageMediaType;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;

import java.util.Arrays;
import java.util.List;

/**
 * Interface which is expected to be implemented by any object that should create patient objects.
 *
 * @param <T> Actual return object
 */
public interface PatientCreator<T> {
    /**
     * Returns the object the implementation has assembled from the preceding add and set calls;
     * the implementer picks its concrete type through T.
     */
    T getPatient();

    /**
     * Has no default, so what counts as a valid patient is decided entirely by each
     * implementation.
     */
    boolean validate();

    void addPatientId(II id) throws InvalidFieldException;

    /**
     * Mind the argument order: this overload takes extension before root, but
     * IdentifierCreator.createIdentifier receives root first. Swapping them here would put the
     * extension in the root slot. No null check is made, so null parts go straight to the creator.
     */
    default void addPatientId(String extension, String root, String assigningAuthorityName) throws
            InvalidFieldException {
        addPatientId(IdentifierCreator.createIdentifier(root, extension, assigningAuthorityName));
    }

    void addPatientConfidentialityCode(CE confidentialityCode) throws InvalidFieldException;

    /**
     * A null code adds nothing. Otherwise the raw code is wrapped as a CE with a fixed code system
     * OID and the code system name "Confidentiality", and the two remaining CodeCreator arguments
     * are passed as null. The coded setters below follow the same pattern, each with its own OID
     * and name.
     */
    default void addPatientConfidentialityCode(String confidentialityCode) throws InvalidFieldException {
        if (confidentialityCode != null) {
            addPatientConfidentialityCode(CodeCreator.createCode(confidentialityCode, "2.16.840.1.113883.5.25",
                    "Confidentiality", null, null, CE.class));
        }
    }

    void setPatientLastUpdateTime(IVLTS lastUpdateTime) throws InvalidFieldException;

    /**
     * The string becomes the value of a new IVLTS as given. It is not parsed here, so its format
     * is left to the caller and the implementer.
     */
    default void setPatientLastUpdateTime(String lastUpdateTime) throws InvalidFieldException {
        if (lastUpdateTime != null) {
            IVLTS effectiveTime = new IVLTS();

            effectiveTime.setValue(lastUpdateTime);

            setPatientLastUpdateTime(effectiveTime);
        }
    }

    void addPersonName(PN personName) throws InvalidFieldException;

    /**
     * Shorter form that passes null for the middle name and degree to the six-argument overload.
     */
    default void addPersonName(String family, String given, String suffix, String prefix) throws
            InvalidFieldException {
        addPersonName(family, given, null, suffix, prefix, null);
    }

    /**
     * Builds a PN through NameCreator with a one-element use list holding "L", then hands it to
     * the abstract addPersonName. There is no null check, so a call with every part null still
     * reaches the implementer with whatever NameCreator returns.
     */
    default void addPersonName(String family, String given, String middle, String suffix, String prefix,
                               String degree) throws InvalidFieldException {
        addPersonName(NameCreator.createName(family, given, middle, suffix, prefix, degree,
                Arrays.asList(new String[]{"L"}), PN.class));
    }

    void setPersonBirthTime(TS birthTime) throws InvalidFieldException;

    /**
     * Same pattern as setPatientLastUpdateTime but with a point-in-time TS; a null string leaves
     * the birth time untouched.
     */
    default void setPersonBirthTime(String birthTime) throws InvalidFieldException {
        if (birthTime != null) {
            TS ts = new TS();

            ts.setValue(birthTime);

            setPersonBirthTime(ts);
        }
    }

    void setPersonDeceasedTime(TS deceasedTime) throws InvalidFieldException;

    /**
     * Mirrors setPersonBirthTime; a null string sets nothing.
     */
    default void setPersonDeceasedTime(String deceasedTime) throws InvalidFieldException {
        if (deceasedTime != null) {
            TS ts = new TS();

            ts.setValue(deceasedTime);

            setPersonDeceasedTime(ts);
        }
    }

    void addPersonBirthPlace(AD birthPlace) throws InvalidFieldException;

    /**
     * Builds an address whose only part is the city. The AdxpCity is wrapped through the shared
     * pixmanager object factory and appended to the AD's content list before the address is passed
     * on. A null city adds no birthplace.
     */
    default void addPersonBirthPlaceCity(String personBirthPlaceCity) throws InvalidFieldException {
        if (personBirthPlaceCity != null) {
            AD ad = new AD();
            AdxpCity city = new AdxpCity();

            city.setValue(personBirthPlaceCity);

            ad.getContent().add(ObjectFactories.pixmanagerObjectFactory.createADCity(city));

            addPersonBirthPlace(ad);
        }
    }

    void addPersonAddress(AD address) throws InvalidFieldException;

    /**
     * All five parts go to AddressCreator without a null check here, so handling of missing parts
     * is decided there.
     */
    default void addPersonAddress(String streetAddress, String city, String state, String postalCode, String country) throws
            InvalidFieldException {
        addPersonAddress(AddressCreator.createAddress(streetAddress, city,
                state, postalCode, country));
    }

    void setPersonAdministrativeGender(CE administrativeGenderCode) throws InvalidFieldException;

    /**
     * The null-skip and CE wrapping are as for the confidentiality code, here with the
     * "AdministrativeGender" code system.
     */
    default void setPersonAdministrativeGender(String administrativeGenderCode) throws InvalidFieldException {
        if (administrativeGenderCode != null) {
            setPersonAdministrativeGender(CodeCreator.createCode(administrativeGenderCode,
                    "2.16.840.1.113883.5.1", "AdministrativeGender", null, null, CE.class));
        }
    }

    void addPersonTelecom(TEL telecom) throws InvalidFieldException;

    /**
     * Tags a non-null work number with the use code "WP" through the two-argument addPersonTelecom
     * below.
     */
    default void addPersonBusinessTelecom(String workPhone) throws InvalidFieldException {
        if (workPhone != null) {
            addPersonTelecom(workPhone, "WP");
        }
    }

    /**
     * Same as the business telecom, but with the use code "H".
     */
    default void addPersonHomeTelecom(String homePhone) throws InvalidFieldException {
        if (homePhone != null) {
            addPersonTelecom(homePhone, "H");
        }
    }

    /**
     * Builds a TEL when at least one of value and use is non-null. Both are copied in as given,
     * with the use as a single list entry, and only when both are null is nothing added.
     */
    default void addPersonTelecom(String value, String use) throws InvalidFieldException {
        if ((value != null) || (use != null)) {
            TEL val = new TEL();

            val.setValue(value);
            val.getUse().add(use);

            addPersonTelecom(val);
        }
    }

    void setPersonMultipleBirthInd(BL multipleBirthNumber) throws InvalidFieldException;

    /**
     * The argument is primitive, so there is no null case: a BL is always built and passed on, for
     * false as well as true.
     */
    default void setPersonMultipleBirthInd(boolean multipleBirthNumber) throws InvalidFieldException {
        BL val = new BL();
        val.setValue(multipleBirthNumber);
        setPersonMultipleBirthInd(val);
    }

    void setPersonDeceasedInd(BL deceasedIndicator) throws InvalidFieldException;

    /**
     * Like setPersonMultipleBirthInd, this always forwards a BL, whichever boolean is given.
     */
    default void setPersonDeceasedInd(boolean deceasedIndicator) throws InvalidFieldException {
        BL val = new BL();
        val.setValue(deceasedIndicator);
        setPersonDeceasedInd(val);
    }

    void setPersonMultipleBirthOrder(INT multipleBirthOrder) throws InvalidFieldException;

    /**
     * The int is stored as its decimal string. For example, 2 becomes the value "2" on the INT,
     * and negative numbers keep their minus sign.
     */
    default void setPersonMultipleBirthOrder(int multipleBirthOrder) throws InvalidFieldException {
        INT val = new INT();
        val.setValue(String.valueOf(multipleBirthOrder));
        setPersonMultipleBirthOrder(val);
    }

    void addPersonOtherIDs(II id, II scopingOrganizationId, ON scopingOrganizationName, AD recordLocation) throws InvalidFieldException;

    /**
     * Shortcut for an identifier with no scoping organization id, name or record location; all
     * three extra arguments are null.
     */
    default void addPersonOtherIDs(II id) throws InvalidFieldException {
        addPersonOtherIDs(id, null, null, null);
    }

    void addProviderOrganization(II assignedProviderId, String providerName, String language) throws
            InvalidFieldException;

    /**
     * Shared target for mother and father names. The code argument carries the relationship code,
     * which the defaults below set to "MTH" or "FTH".
     */
    void addPersonPersonalRelationshipName(EN name, String code) throws InvalidFieldException;

    default void addPersonMotherName(String family, String given, String suffix, String prefix) throws
            InvalidFieldException {
        addPersonMotherName(family, given, null, suffix, prefix, null);
    }

    /**
     * Builds an EN rather than the PN used for the patient's own name, with use "L". It routes
     * through the EN overload below, which applies the null check.
     */
    default void addPersonMotherName(String family, String given, String middle, String suffix, String prefix,
                                     String degree) throws InvalidFieldException {
        addPersonMotherName(NameCreator.createName(family, given, middle, suffix, prefix, degree,
                Arrays.asList(new String[]{"L"}), EN.class));
    }

    /**
     * A null EN adds nothing; otherwise the name is filed under the relationship code "MTH".
     */
    default void addPersonMotherName(EN motherName) throws InvalidFieldException {
        if (motherName != null) {
            addPersonPersonalRelationshipName(motherName, "MTH");
        }
    }

    void addPersonPersonalRelationshipId(II id, String code) throws InvalidFieldException;

    /**
     * As in addPatientId, root is passed to IdentifierCreator first, ahead of extension.
     */
    default void addPersonMotherId(String extension, String root, String assigningAuthorityName) throws
            InvalidFieldException {
        addPersonMotherId(IdentifierCreator.createIdentifier(root, extension,
                assigningAuthorityName));
    }

    /**
     * A null id is dropped; otherwise the id is filed with the relationship code "MTH" through the
     * shared relationship-id method.
     */
    default void addPersonMotherId(II motherId) throws InvalidFieldException {
        if (motherId != null) {
            addPersonPersonalRelationshipId(motherId, "MTH");
        }
    }

    default void addPersonFatherName(String family, String given, String suffix, String prefix) throws
            InvalidFieldException {
        addPersonFatherName(family, given, null, suffix, prefix, null);
    }

    /**
     * Mirrors the mother-name overload, building an EN with use "L" and passing it to the EN
     * overload, which files it under "FTH".
     */
    default void addPersonFatherName(String family, String given, String middle, String suffix, String prefix,
                                     String degree) throws InvalidFieldException {
        addPersonFatherName(NameCreator.createName(family, given, middle, suffix, prefix, degree,
                Arrays.asList(new String[]{"L"}), EN.class));
    }

    default void addPersonFatherName(EN fatherName) throws InvalidFieldException {
        if (fatherName != null) {
            addPersonPersonalRelationshipName(fatherName, "FTH");
        }
    }

    default void addPersonFatherId(String extension, String root, String assigningAuthorityName) throws
            InvalidFieldException {
        addPersonFatherId(IdentifierCreator.createIdentifier(root, extension,
                assigningAuthorityName));
    }

    /**
     * A null id is dropped; otherwise the id is filed with "FTH", the same path the mother id
     * takes with "MTH".
     */
    default void addPersonFatherId(II fatherId) throws InvalidFieldException {
        if (fatherId != null) {
            addPersonPersonalRelationshipId(fatherId, "FTH");
        }
    }

    void setPersonMaritalStatus(CE maritalStatusCode) throws InvalidFieldException;

    /**
     * Same null-skip and CE wrapping, with the "MaritalStatus" code system name.
     */
    default void setPersonMaritalStatus(String maritalStatusCode) throws InvalidFieldException {
        if (maritalStatusCode != null) {
            setPersonMaritalStatus(CodeCreator.createCode(maritalStatusCode, "2.16.840.1.113883.5.2",
                    "MaritalStatus", null, null, CE.class));
        }
    }

    void setPersonLivingArrangement(CE livingArrangementCode) throws InvalidFieldException;

    default void setPersonLivingArrangement(String livingArrangementCode) throws InvalidFieldException {
        if (livingArrangementCode != null) {
            setPersonLivingArrangement(CodeCreator.createCode(livingArrangementCode,
                    "2.16.840.1.113883.5.63", "LivingArrangement", null, null,
                    CE.class));
        }
    }

    void addPersonEthnicGroup(CE ethnicGroupCode) throws InvalidFieldException;

    default void addPersonEthnicGroup(String ethnicGroupCode) throws InvalidFieldException {
        if (ethnicGroupCode != null) {
            addPersonEthnicGroup(CodeCreator.createCode(ethnicGroupCode, "2.16.840.1.113883.5.50",
                    "Ethnicity", null, null, CE.class));
        }
    }

    void setPersonEducationLevel(CE educationLevelCode) throws InvalidFieldException;

    default void setPersonEducationLevel(String educationLevelCode) throws InvalidFieldException {
        if (educationLevelCode != null) {
            setPersonEducationLevel(CodeCreator.createCode(educationLevelCode,
                    "2.16.840.1.113883.5.1077", "EducationLevel", null, null, CE.class));
        }
    }

    void addPersonRace(CE raceCode) throws InvalidFieldException;

    default void addPersonRace(String raceCode) throws InvalidFieldException {
        if (raceCode != null) {
            addPersonRace(CodeCreator.createCode(raceCode, "2.16.840.1.113883.5.104", "Race",
                    null, null, CE.class));
        }
    }

    void setPersonReligion(CE religionCode) throws InvalidFieldException;

    default void setPersonReligion(String religionCode) throws InvalidFieldException {
        if (religionCode != null) {
            setPersonReligion(CodeCreator.createCode(religionCode,
                    "2.16.840.1.113883.5.1076", "ReligiousAffiliation", null, null, CE.class));
        }
    }

    void addPersonLanguage(CE languageCode) throws InvalidFieldException;

    /**
     * Same pattern as the other coded setters, but the code system name passed is "IETF3066".
     */
    default void addPersonLanguage(String languageCode) throws InvalidFieldException {
        if (languageCode != null) {
            addPersonLanguage(CodeCreator.createCode(languageCode, "2.16.840.1.113883.6.121",
                    "IETF3066", null, null, CE.class));
        }
    }

    void addPersonCitizenship(CD citizenCode) throws InvalidFieldException;

    /**
     * Unlike the other coded defaults, this one calls the single-argument CodeCreator.createCode,
     * so no code system OID or name is supplied here and the result is passed on as a CD.
     */
    default void addPersonCitizenship(String citizenCode) throws InvalidFieldException {
        if (citizenCode != null) {
            addPersonCitizenship(CodeCreator.createCode(citizenCode));
        }
    }

    void addPersonMembership(CE roleCode, String classCode) throws InvalidFieldException;

    /**
     * Only the role code is null-checked; classCode passes through unchanged, even when null.
     */
    default void addPersonMembership(String roleCode, String classCode) throws InvalidFieldException {
        if (roleCode != null) {
            addPersonMembership(CodeCreator.createCode(roleCode, "2.16.840.1.113883.5.111",
                    "RoleCode", null, null, CE.class), classCode);
        }
    }

    void addPersonDisabilityCode(CE disabilityCode) throws InvalidFieldException;

    default void addPersonDisabilityCode(String disabilityCode) throws InvalidFieldException {
        if (disabilityCode != null) {
            addPersonDisabilityCode(CodeCreator.createCode(disabilityCode,
                    "2.16.840.1.113883.5.93", "PersonDisabilityType", null, null, CE.class));
        }
    }


    /**
     * Takes the content as a string together with its media type; setPersonPhoto below is the only
     * default that calls it.
     */
    void setPersonDescription(String description, String mediaType) throws InvalidFieldException;


    void setOrganDonorInd(BL organDonorIndicator) throws InvalidFieldException;

    /**
     * Like the other boolean defaults, this always builds and forwards a BL.
     */
    default void setOrganDonorInd(boolean organDonorIndicator) throws InvalidFieldException {
        BL bl = new BL();

        bl.setValue(organDonorIndicator);

        setOrganDonorInd(bl);
    }

    void setPatientVIPCode(CE vip) throws InvalidFieldException;

    /**
     * A null code is skipped; otherwise it is wrapped with the "PatientImportance" code system
     * name.
     */
    default void setPatientVIPCode(String vip) throws InvalidFieldException {
        if (vip != null) {
            setPatientVIPCode(CodeCreator.createCode(vip, "2.16.840.1.113883.5.1075",
                    "PatientImportance", null, null, CE.class));
        }
    }

    /**
     * Always labels the content with the JPEG image media type, whatever it holds. There is no
     * null check, so a null photo still reaches setPersonDescription.
     */
    default void setPersonPhoto(String photo) throws InvalidFieldException {
        setPersonDescription(photo, ImageMediaType.IMAGE_JPEG.value());
    }

    /**
     * Adds a covered-party block in one call. Its many lists and codes go to the implementer
     * untouched, so how each one is used and whether empty lists are allowed is defined there.
     */
    void addCoveredParty(Integer setId, List<II> ids, CD typeCode, CD statusCode, List<II> healthPlans, List<ON> policyNumbers, List<AD> billingAddresses, List<TEL> telecoms, List<EN> ens, List<II> iis, String civilStatusCode, String radicalInsuranceCode, String criteriaCode, List<PN> pns, List<AD> ads, String administrativeGenderCode, CD religionCode, List<II> patientIds, List<ON> placeOfBirth) throws InvalidFieldException;

    /**
     * Adds a contact party covering organization, person, relationship and guardian details in one
     * call. No default exists, so the implementer decides which arguments may be null or empty.
     */
    void addContactParty(String typeCode, String classCode, CE organizationNameCode, List<AD> organizationAddresses, List<TEL> organizationContacts, List<ON> organizationNames,
                         List<II> personIds, CE typeCodePerson, List<II> personDuplicateIds, List<AD> personAddresses, List<TEL> personContacts,
                         List<PN> personNames, List<II> personRelationshipIds, List<PN> personRelationshipNames, CE guardianRoleCode, String guardianRelationshipCode,
                         List<AD> guardianAddresses, List<TEL> guardianTelecoms, CE contactRoleCode) throws InvalidFieldException;

    /**
     * Adds a guarantor with its ids, billing address, telecom, names, statuses and category. As
     * with the other party methods, all interpretation is left to the implementer.
     */
    void addGuarantor(List<II> ids, AD billingAddress, TEL telecom, String classCode, String guarantorClassCode, List<II> guarantorIds,
                      List<PN> guarantorNames, List<CS> guarantorStatuses, CS guarantorCategoryCode) throws InvalidFieldException;
}
