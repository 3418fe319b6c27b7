/*
 * Read-only view of an audit's source identification: site ID, source ID and a list of source type
 * codes.
 */
package com.lanbelor.audit.client;

import java.util.List;

/** AuditSourceIdentification of an audit message */
public interface AuditSourceIdentification {
	public List<AuditCodeValue> getAuditSourceTypeCodes();
	public String getAuditEnterpriseSiteID();
	public String getAuditSourceID();
}
