package com.lanbelor.hl7v3.pam.encounter.creator;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.BL;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.pam.interfaces.EncounterEvent;

/**
 * Builder for the parts of an encounter event.
 *
 * @param <E> the encounter event type being built
 */
public interface EncounterEventCreator<E extends EncounterEvent> {

	/**
	 * Retrieve the current state of the encounter as created from the available set of builders. The final state
	 * should be a valid JAXB type used during marshalling.
	 * 
	 * @return The encounter event being constructed.
	 */
	public E getEncounterEvent();

	/**
	 * 
	 * Sets the effective time in which the corresponding encounter is deemed effective.
	 * 
	 * @param effectiveTime A range with high and low date/time values.
	 * @throws InvalidFieldException
	 */
	public void setEncounterEffectiveTime(IVLTS effectiveTime) throws InvalidFieldException;

	/**
	 * Implementations differ in whether add calls accumulate. The emergency creators append, while
	 * the scheduled-admission creator keeps only the last attender and location.
	 */
	public void addEncounterAttender(II id, EN attender) throws InvalidFieldException;

	/**
	 * The set methods hold one value. In the shown creators, a null result from the participant
	 * creator keeps the earlier one.
	 */
	public void setEncounterReferrer(II id, EN encounterReferrer) throws InvalidFieldException;

	public void addEncounterConsultant(II id, EN consultant) throws InvalidFieldException;

	public void setEncounterAdmitter(II id, EN encounterAdmitter) throws InvalidFieldException;

	/**
	 * The emergency creators convert the code to CV; the scheduled-admission creator stores the CD
	 * as given.
	 */
	public void setEncounterCode(CD code) throws InvalidFieldException;

	public void setEncounterPriorityCode(CE code) throws InvalidFieldException;

	public void setEncounterPreAdmitTestInd(boolean preAdmitTestInd) throws InvalidFieldException;

	/**
	 * Overload for callers already holding a BL value instead of a primitive.
	 */
	public void setEncounterPreAdmitTestInd(BL preAdmitTestInd) throws InvalidFieldException;

	public void setEncounterAdmissionReferralSourceCode(CE code) throws InvalidFieldException;

	public void addEncounterSpecialArrangementCode(CE code) throws InvalidFieldException;

	public void addEncounterSpecialCourtesiesCode(CE code) throws InvalidFieldException;

	/**
	 * The scheduled-admission creator overwrites the id on each call, so only the last one
	 * survives.
	 */
	public void addEncounterId(II encounterId) throws InvalidFieldException;

	public void setEncounterDischargeDispositionCode(CE code) throws InvalidFieldException;

	public void setEncounterAdmissionDate(String timestamp) throws InvalidFieldException;

	public void setEncounterDischargeDate(String timestamp) throws InvalidFieldException;

	/**
	 * Adds a location for the encounter.
	 * 
	 * @param personLocationType
	 * @param locationId
	 * @param wing
	 * @param room
	 * @param bed
	 * @param building
	 * @param floor
	 * @throws InvalidFieldException
	 */
	public void addEncounterLocation(
			CE personLocationType,
			II locationId,
			String wing,
			String room,
			String bed,
			String building,
			String floor) throws InvalidFieldException;

}
