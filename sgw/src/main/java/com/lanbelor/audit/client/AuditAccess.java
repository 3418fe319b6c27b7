package com.lanbelor.audit.client;

import com.lanbelor.generalpurpose.stl.STLGenUtils;

/**
 * Creates audits configured in the "audits" code system; the AUDIT constants name the keys of the audits
 * shipped there.
 */
public interface AuditAccess {

	/** keys of the configured audits: the constant name is the key in the "audits" code system */
	public enum AUDIT {
		XDS_QUERY,
		XDS_A2R2
	}

	/** @return the audit, or null if the configured audit is inactive */
	public AuditBase createBase(AUDIT identifier, STLGenUtils stlGenUtils) throws Exception;

	/** @return the audit, or null if the configured audit is inactive */
	public AuditBase createBase(String identifier, STLGenUtils stlGenUtils) throws Exception;
}
