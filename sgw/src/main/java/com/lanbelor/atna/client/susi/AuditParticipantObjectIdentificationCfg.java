/*
 * Exposes a ParticipantObjectIdentification configuration element as an
 * AuditParticipantObjectIdentification. Plain attributes are read on each call, the ID type code
 * is the first matching coded child, and details are wrapped from children named
 * ParticipantObjectDetail. Descriptions are not taken from the configuration.
 */
package com.lanbelor.atna.client.susi;

import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.audit.client.AuditParticipantObjectDescription;
import com.lanbelor.audit.client.AuditParticipantObjectDetail;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CP;

import java.util.ArrayList;
import java.util.List;

/**
 * element "ParticipantObjectIdentification" of an Audit: attributes checkShouldAddValue, ParticipantObjectID,
 * ParticipantObjectTypeCode, ParticipantObjectTypeCodeRole, ParticipantObjectDataLifeCycle,
 * ParticipantObjectSensitivity, ParticipantObjectName, ParticipantObjectQuery; children
 * ParticipantObjectIDTypeCode, ParticipantObjectDetail* (attributes type, value).
 */
public class AuditParticipantObjectIdentificationCfg extends CP implements AuditParticipantObjectIdentification {

	private static final long serialVersionUID = 1L;

	@Override
	public String checkShouldAddValue() {
		return getAttrVal("checkShouldAddValue");
	}

	@Override
	public String getParticipantObjectID() {
		return getAttrVal("ParticipantObjectID");
	}

	@Override
	public String getParticipantObjectTypeCode() {
		return getAttrVal("ParticipantObjectTypeCode");
	}

	@Override
	public String getParticipantObjectTypeCodeRole() {
		return getAttrVal("ParticipantObjectTypeCodeRole");
	}

	@Override
	public String getParticipantObjectDataLifeCycle() {
		return getAttrVal("ParticipantObjectDataLifeCycle");
	}

	@Override
	public String getParticipantObjectSensitivity() {
		return getAttrVal("ParticipantObjectSensitivity");
	}

	@Override
	public AuditCodeValue getParticipantObjectIDTypeCode() {
		// Only the first ParticipantObjectIDTypeCode child counts and any further ones are
		// ignored; returns null when there is none.
		List<AuditCodeValue> codes = AuditCodeValueCfg.codes(this, "ParticipantObjectIDTypeCode");
		return codes.size() > 0 ? codes.get(0) : null;
	}

	@Override
	public String getParticipantObjectName() {
		return getAttrVal("ParticipantObjectName");
	}

	@Override
	public String getParticipantObjectQuery() {
		return getAttrVal("ParticipantObjectQuery");
	}

	@Override
	public List<AuditParticipantObjectDetail> getParticipantObjectDetails() {
		// A new list on each call; it is empty, not null, when the element has no such children.
		List<AuditParticipantObjectDetail> details = new ArrayList<AuditParticipantObjectDetail>();
		if (getChilds() != null) {
			for (final CodeObject child : getChilds()) {
				// Matched by element name only, without a type check, so any child with that name
				// becomes a detail.
				if ("ParticipantObjectDetail".equals(child.getElemName())) {
					details.add(new AuditParticipantObjectDetail() {
						@Override
						public String getType() {
							// Reads the child's attribute when called, not when the wrapper is
							// built, so the wrapper always reflects the child it was made from.
							return child.getAttrVal("type");
						}

						@Override
						public String getValue() {
							return child.getAttrVal("value");
						}
					});
				}
			}
		}
		return details;
	}

	/** not configured (DICOM only) */
	@Override
	public List<AuditParticipantObjectDescription> getParticipantObjectDescriptions() {
		// Returns null rather than an empty list, so code that iterates the result without a null
		// check throws a NullPointerException.
		return null;
	}
}
