package com.lanbelor.audit.client;

/** the code system (OID) and its name of a coded value */
public interface AuditCodeSystem {
	public String getCodeSystem();
	public String getCodeSystemName();
}
