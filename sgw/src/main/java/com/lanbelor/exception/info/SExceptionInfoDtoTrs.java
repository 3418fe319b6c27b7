/*
 * Lists thirty ERROR-level infos for storing, updating, delegating, invalidating and searching
 * treatment contacts in the database. All of them go through one private constructor with prefix
 * DTOTRS and the SERVER, NO, NO flags, so the constants differ only in text and code. Codes
 * DTOTRS-0001 to DTOTRS-0030 follow declaration order, which roughly tracks the constant names
 * alphabetically rather than grouping them by operation.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the TRS contact database access (TRSDBAccess) */
public class SExceptionInfoDtoTrs extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Row-count checks: 0001 is an insert that did not touch exactly one row, and 0002 is an
	 * update that touched more than one. An update with no matching contact has its own code,
	 * 0013.
	 */
	public static final SExceptionInfoDtoTrs DBInsertDidNotModifyRows = new SExceptionInfoDtoTrs("the insert did not modify exactly one row", "DTOTRS-0001");
	public static final SExceptionInfoDtoTrs DBUpdateDidModifyMultipleRows = new SExceptionInfoDtoTrs("the update modified more than one row", "DTOTRS-0002");
	/**
	 * Shares its name with SExceptionInfoDTO.DTO_IS_NULL (DTO-0001). If both are statically
	 * imported, an unqualified use is ambiguous, so write SExceptionInfoDtoTrs.DTO_IS_NULL.
	 */
	public static final SExceptionInfoDtoTrs DTO_IS_NULL = new SExceptionInfoDtoTrs("the contact DTO is null", "DTOTRS-0003");
	/**
	 * Null-input guards are spread through the list: 0004 date, 0019 patient id, 0020 primary key,
	 * 0022 provider, 0023 delegate target, 0024 contact id and 0030 value set.
	 */
	public static final SExceptionInfoDtoTrs DateIsNull = new SExceptionInfoDtoTrs("the contact date is null", "DTOTRS-0004");
	public static final SExceptionInfoDtoTrs ErrorDeletingTreatmentRelation = new SExceptionInfoDtoTrs("error deleting the contact", "DTOTRS-0005");
	public static final SExceptionInfoDtoTrs ErrorInsertingTreatmentRelation = new SExceptionInfoDtoTrs("error inserting the contact", "DTOTRS-0006");
	public static final SExceptionInfoDtoTrs ErrorSearchingTreatmentRelation = new SExceptionInfoDtoTrs("error searching contacts", "DTOTRS-0007");
	public static final SExceptionInfoDtoTrs ErrorUpdatingTreatmentRelation = new SExceptionInfoDtoTrs("error updating the contact", "DTOTRS-0008");
	/**
	 * 0009 is the search-by-id failure, 0007 the general contact search and 0010 the
	 * delegated-contact search.
	 */
	public static final SExceptionInfoDtoTrs ErrorWhileSearchingContacts = new SExceptionInfoDtoTrs("error while searching the contact by id", "DTOTRS-0009");
	public static final SExceptionInfoDtoTrs ErrorWhileSearchingDelegatedContacts = new SExceptionInfoDtoTrs("error while searching the delegated contacts", "DTOTRS-0010");
	public static final SExceptionInfoDtoTrs IDGenerationFailed = new SExceptionInfoDtoTrs("the id of the new contact could not be generated", "DTOTRS-0011");
	/**
	 * The id lookup separates too many matches (0012) from no match to update (0013).
	 */
	public static final SExceptionInfoDtoTrs MultipleContactsFoundWithID = new SExceptionInfoDtoTrs("more than one contact found with the id", "DTOTRS-0012");
	public static final SExceptionInfoDtoTrs NOContactFoundToUpdateWithID = new SExceptionInfoDtoTrs("no contact found to update with the id", "DTOTRS-0013");
	public static final SExceptionInfoDtoTrs NOTDelegateableContactType = new SExceptionInfoDtoTrs("the contact type may not be delegated", "DTOTRS-0014");
	public static final SExceptionInfoDtoTrs NOTreatmentRelationFoundForProviderAndPatient = new SExceptionInfoDtoTrs("no contact found for provider and patient", "DTOTRS-0015");
	/**
	 * Rules on a sequence of contacts: 0016 is a date older than the stored contact, 0018 a
	 * follow-up type that is not allowed, and 0017 an invalidation the current state forbids.
	 */
	public static final SExceptionInfoDtoTrs NewContactDateIsOlderThanAlreadyStoredContact = new SExceptionInfoDtoTrs("the new contact is older than the stored contact", "DTOTRS-0016");
	public static final SExceptionInfoDtoTrs NotAllowedContactTypeToInvalidate = new SExceptionInfoDtoTrs("the contact may not be invalidated in its state", "DTOTRS-0017");
	public static final SExceptionInfoDtoTrs NotAllowedToStoreSubsequentTypeOfContact = new SExceptionInfoDtoTrs("a contact of this type may not follow the stored contact", "DTOTRS-0018");
	public static final SExceptionInfoDtoTrs PatientIdentifierIsNull = new SExceptionInfoDtoTrs("the patient id is null", "DTOTRS-0019");
	public static final SExceptionInfoDtoTrs PrimaryKeyIsNull = new SExceptionInfoDtoTrs("the primary key is null", "DTOTRS-0020");
	public static final SExceptionInfoDtoTrs ProblemsAccessingSubsequentTypeHandlingCI = new SExceptionInfoDtoTrs("problems accessing the subsequentTypeHandling configuration", "DTOTRS-0021");
	public static final SExceptionInfoDtoTrs ProviderIdentifierIsNull = new SExceptionInfoDtoTrs("the provider id is null", "DTOTRS-0022");
	public static final SExceptionInfoDtoTrs ProviderIdentifierToDelegateIsNull = new SExceptionInfoDtoTrs("the provider id to delegate to is null", "DTOTRS-0023");
	public static final SExceptionInfoDtoTrs TRSIDIsNull = new SExceptionInfoDtoTrs("the contact id is null", "DTOTRS-0024");
	/**
	 * Each kind of unrecognised value has its own code: subsequent-type handling 0025, state 0026,
	 * identification method 0027 and contact type 0028.
	 */
	public static final SExceptionInfoDtoTrs UnknownSubsequentContactTypeHandling = new SExceptionInfoDtoTrs("unknown subsequentTypeHandling", "DTOTRS-0025");
	public static final SExceptionInfoDtoTrs UnknownTRSStateValue = new SExceptionInfoDtoTrs("unknown contact state", "DTOTRS-0026");
	public static final SExceptionInfoDtoTrs UnknownTreatmentRelationshipIdentificationMethod = new SExceptionInfoDtoTrs("unknown identification method", "DTOTRS-0027");
	public static final SExceptionInfoDtoTrs UnknownTreatmentRelationshipType = new SExceptionInfoDtoTrs("unknown contact type", "DTOTRS-0028");
	public static final SExceptionInfoDtoTrs UpdatingProviderDoesNotMatchStoredProvider = new SExceptionInfoDtoTrs("the updating provider is not the provider of the stored contact", "DTOTRS-0029");
	public static final SExceptionInfoDtoTrs ValueSetIsNull = new SExceptionInfoDtoTrs("the value set is null", "DTOTRS-0030");

	/**
	 * The constructor is private, so no other class can create instances of this type. A new entry
	 * is a constant here with the next free code, 0031.
	 */
	private SExceptionInfoDtoTrs(String text, String code) {
		super(STLLevel.ERROR, text, "DTOTRS", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
