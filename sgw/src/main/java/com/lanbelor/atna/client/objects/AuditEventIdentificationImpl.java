/*
 * Holds the identification part of an audit event: an event ID, a growing list of event type
 * codes, an action code, an outcome and a date. The action code and outcome are kept as plain
 * strings, so their enum setters store only code() and every getter returns a string.
 */
package com.lanbelor.atna.client.objects;

import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.audit.client.AuditEventActionCode;
import com.lanbelor.audit.client.AuditEventIdentification;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditEventIdentificationImpl implements AuditEventIdentification {

	private AuditCodeValue   eventID;
	/**
	 * Type codes keep insertion order; the getter returns this same list, so changes made through
	 * it change this object.
	 */
	private final List<AuditCodeValue> typeCodes = new ArrayList<AuditCodeValue>(3);
	private String           actionCode;
	private String           outcome;
	private Date             date;

	public void setEventID(AuditCodeValue eventID) {
		this.eventID = eventID;
	}

	@Override
	public AuditCodeValue getEventID() {
		return eventID;
	}

	public void addEventTypeCode(AuditCodeValue typeCode) {
		typeCodes.add(typeCode);
	}

	@Override
	public List<AuditCodeValue> getEventTypeCodes() {
		return typeCodes;
	}

	/**
	 * Calls code() on the argument, so a null enum throws NullPointerException; the String
	 * overload accepts null.
	 */
	public void setEventActionCode(AuditEventActionCode actionCode) {
		this.actionCode = actionCode.code();
	}

	public void setEventActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	@Override
	public String getEventActionCode() {
		return actionCode;
	}

	public void setEventDateTime(Date date) {
		this.date = date;
	}

	@Override
	public Date getEventDateTime() {
		return date;
	}

	public void setEventOutcomeIndicator(AuditEventOutcomeIndicator outcome) {
		this.outcome = outcome.code();
	}

	public void setEventOutcomeIndicator(String outcome) {
		this.outcome = outcome;
	}

	@Override
	public String getEventOutcomeIndicator() {
		return outcome;
	}
}
