/*
 * Reads an AuditSourceIdentification element of the audits code system. The site ID and source ID
 * are plain attributes of the element, and the source type codes are its children collected by
 * AuditCodeValueCfg.codes.
 */
package com.lanbelor.atna.client.susi;

import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.audit.client.AuditSourceIdentification;
import com.lanbelor.codesystem.model.CP;

import java.util.List;

/**
 * element "AuditSourceIdentification" of an Audit: attributes AuditEnterpriseSiteID, AuditSourceID;
 * children AuditSourceTypeCode*.
 */
public class AuditSourceIdentificationCfg extends CP implements AuditSourceIdentification {

	private static final long serialVersionUID = 1L;

	@Override
	public List<AuditCodeValue> getAuditSourceTypeCodes() {
		// This element name must match one of the names registered for AuditCodeValueCfg in
		// COBClassModelAuditClient, or no coded values are built for it.
		return AuditCodeValueCfg.codes(this, "AuditSourceTypeCode");
	}

	@Override
	public String getAuditEnterpriseSiteID() {
		return getAttrVal("AuditEnterpriseSiteID");
	}

	@Override
	public String getAuditSourceID() {
		return getAttrVal("AuditSourceID");
	}
}
