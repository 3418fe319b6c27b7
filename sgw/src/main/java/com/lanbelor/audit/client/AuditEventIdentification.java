/*
 * Read-only view of an audit's EventIdentification: one event ID, a list of type codes, the action
 * and outcome as code strings, and the event time.
 */
package com.lanbelor.audit.client;

import java.util.Date;
import java.util.List;

/** EventIdentification of an audit message */
public interface AuditEventIdentification {
	public AuditCodeValue getEventID();
	public List<AuditCodeValue> getEventTypeCodes();
	public String getEventActionCode();
	public Date getEventDateTime();
	public String getEventOutcomeIndicator();
}
