/*
 * Read-only view of one ActiveParticipant of an audit message: user identifiers and name, whether
 * the user is the requestor, the network access point, and a list of role codes.
 */
package com.lanbelor.audit.client;

import java.util.List;

/** ActiveParticipant of an audit message */
public interface AuditActiveParticipant {
	public String getUserID();
	public String getAlternativeUserID();
	public String getUserName();
	public boolean userIsRequestor();
	public String getNetworkAccessPointID();
	public String getNetworkAccessPointTypeCode();
	public List<AuditCodeValue> getRoleIDCodes();
}
