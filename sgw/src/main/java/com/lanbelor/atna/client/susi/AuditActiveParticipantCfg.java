/*
 * Exposes an ActiveParticipant configuration element as an AuditActiveParticipant by reading its
 * attributes each time a getter is called, so nothing is cached here.
 */
package com.lanbelor.atna.client.susi;

import com.lanbelor.audit.client.AuditActiveParticipant;
import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.codesystem.model.CP;

import java.util.List;

/**
 * element "ActiveParticipant" of an Audit: attributes UserID, AlternativeUserID, UserName, UserIsRequestor
 * (false), NetworkAccessPointID, NetworkAccessPointTypeCode; children RoleIDCode*.
 */
public class AuditActiveParticipantCfg extends CP implements AuditActiveParticipant {

	private static final long serialVersionUID = 1L;

	@Override
	public String getUserID() {
		return getAttrVal("UserID");
	}

	@Override
	public String getAlternativeUserID() {
		return getAttrVal("AlternativeUserID");
	}

	@Override
	public String getUserName() {
		return getAttrVal("UserName");
	}

	@Override
	public boolean userIsRequestor() {
		// Defaults to false when the attribute is not configured.
		return getAttrValBool("UserIsRequestor", false);
	}

	@Override
	public String getNetworkAccessPointID() {
		return getAttrVal("NetworkAccessPointID");
	}

	@Override
	public String getNetworkAccessPointTypeCode() {
		return getAttrVal("NetworkAccessPointTypeCode");
	}

	@Override
	public List<AuditCodeValue> getRoleIDCodes() {
		// A new list on every call, holding only AuditCodeValueCfg children named RoleIDCode; it
		// is empty, not null, when there are none.
		return AuditCodeValueCfg.codes(this, "RoleIDCode");
	}
}
