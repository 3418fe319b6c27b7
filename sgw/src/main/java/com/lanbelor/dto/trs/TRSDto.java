/*
 * Stores a TRS contact in the thirteen slots that DTO_INFO defines, one per name and column pair,
 * and each getter casts and each setter writes its slot by position. The int setters box their
 * argument, while the Integer getters return null when a slot is unset. The IntValue variants
 * unbox that value, and only getForwardStateIntValue maps null to -1 instead of throwing.
 */
package com.lanbelor.dto.trs;

import com.melvitro.cldto.base.DtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;

import java.util.Date;

/**
 * A TRS contact (treatment relation of a provider to a patient): pk, provider, patient (CX), contact date,
 * contact type, identification method, state, delegator provider and pk, case id and the ELGA contact
 * (forward id, date and state). Field indexes are those of the filters of TRSDBAccess.
 */
public class TRSDto extends DtoBase {

	/**
	 * Position matters: index 0 is pk with column trs_id and indexes 1 to 12 are the slots the
	 * accessors below use, so reordering either array shifts every accessor.
	 */
	public static final DtoInfo DTO_INFO = new DtoInfo("trs_contact",
			new String[] { "pk", "providerID", "patientID", "date", "contactType", "identificationMethod", "state",
					"delegatorProvider", "delegatorPk", "caseID", "forwardID", "forwardDate", "forwardState" },
			new String[] { "trs_id", "provider_id", "patient_id", "contact_date", "contact_type", "ident_method", "state",
					"delegator_provider", "delegator_pk", "case_id", "forward_id", "forward_date", "forward_state" });

	public TRSDto() {
		super(DTO_INFO);
	}

	public String getProviderID() {
		return (String) getDtoValue(1);
	}

	public void setProviderID(String providerID) {
		setDtoValueFast(1, providerID);
	}

	public String getPatientID() {
		return (String) getDtoValue(2);
	}

	public void setPatientID(String patientID) {
		setDtoValueFast(2, patientID);
	}

	public Date getDate() {
		return (Date) getDtoValue(3);
	}

	public void setDate(Date date) {
		setDtoValueFast(3, date);
	}

	public Integer getContactType() {
		return (Integer) getDtoValue(4);
	}

	/**
	 * Unboxes the contact type, so for a row without one getContactType() returns null and this
	 * call throws NullPointerException.
	 */
	public int getContactTypeIntValue() {
		return getContactType().intValue();
	}

	public void setContactType(int contactType) {
		setDtoValueFast(4, contactType);
	}

	public Integer getIdentificationMethod() {
		return (Integer) getDtoValue(5);
	}

	public void setIdentificationMethod(int identificationMethod) {
		setDtoValueFast(5, identificationMethod);
	}

	public Integer getState() {
		return (Integer) getDtoValue(6);
	}

	/**
	 * Like getContactTypeIntValue, this requires the state slot to be set before it is called.
	 */
	public int getStateIntValue() {
		return getState().intValue();
	}

	public void setState(int state) {
		setDtoValueFast(6, state);
	}

	public String getDelegatorProvider() {
		return (String) getDtoValue(7);
	}

	public void setDelegatorProvider(String delegatorProvider) {
		setDtoValueFast(7, delegatorProvider);
	}

	public String getDelegatorPk() {
		return (String) getDtoValue(8);
	}

	public void setDelegatorPk(String delegatorPk) {
		setDtoValueFast(8, delegatorPk);
	}

	public String getCaseID() {
		return (String) getDtoValue(9);
	}

	public void setCaseID(String caseID) {
		setDtoValueFast(9, caseID);
	}

	public String getForwardID() {
		return (String) getDtoValue(10);
	}

	public void setForwardID(String forwardID) {
		setDtoValueFast(10, forwardID);
	}

	public Date getForwardDate() {
		return (Date) getDtoValue(11);
	}

	public void setForwardDate(Date forwardDate) {
		setDtoValueFast(11, forwardDate);
	}

	/** a contact not forwarded to ELGA has no forward state: -1 */
	public int getForwardStateIntValue() {
		// The slot is read as Integer first so that an unset forward state is caught before
		// unboxing; for example null gives -1 and 3 gives 3.
		Integer s = (Integer) getDtoValue(12);
		return s == null ? -1 : s.intValue();
	}

	public void setForwardState(int forwardState) {
		setDtoValueFast(12, forwardState);
	}
}
