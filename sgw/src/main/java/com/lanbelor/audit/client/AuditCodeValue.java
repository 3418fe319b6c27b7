package com.lanbelor.audit.client;

/** a coded value of an audit (EventID, EventTypeCode, RoleIDCode, ...) */
public interface AuditCodeValue {
	public String getCode();
	public AuditCodeSystem getCodeSystem();
	public String getDisplayName();
	public String getOriginalText();
}
