package com.lanbelor.atna.client.susi;

import com.lanbelor.audit.client.AuditCodeSystem;
import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CP;

import java.util.ArrayList;
import java.util.List;

/**
 * a coded value of an audit (elements EventID, EventTypeCode, RoleIDCode, AuditSourceTypeCode,
 * ParticipantObjectIDTypeCode); attributes code, codeSystem (OID), codeSystemName, displayName, originalText.
 */
public class AuditCodeValueCfg extends CP implements AuditCodeValue {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCode() {
		return getAttrVal("code");
	}

	/** null if neither codeSystem nor codeSystemName is configured */
	@Override
	public AuditCodeSystem getCodeSystem() {
		final String oid = getAttrVal("codeSystem");
		final String name = getAttrVal("codeSystemName");
		if (oid == null && name == null) {
			return null;
		}
		return new AuditCodeSystem() {
			@Override
			public String getCodeSystem() {
				return oid;
			}

			@Override
			public String getCodeSystemName() {
				return name;
			}
		};
	}

	@Override
	public String getDisplayName() {
		return getAttrVal("displayName");
	}

	@Override
	public String getOriginalText() {
		return getAttrVal("originalText");
	}

	/** the coded values among the children of the given COB with the given element name */
	static List<AuditCodeValue> codes(CodeObject parent, String elemName) {
		List<AuditCodeValue> codes = new ArrayList<AuditCodeValue>();
		if (parent.getChilds() != null) {
			for (CodeObject child : parent.getChilds()) {
				if (child instanceof AuditCodeValueCfg && elemName.equals(child.getElemName())) {
					codes.add((AuditCodeValueCfg) child);
				}
			}
		}
		return codes;
	}
}
