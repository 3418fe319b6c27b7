/*
 * Exposes a configured Resource element of the audits code system as an AuditResource. The type is
 * read from the element's own attribute. Each call to items() builds a fresh list from the
 * children named ResourceItem, and wraps each one in an anonymous AuditResourceItem that reads key
 * and value from that child only when asked.
 */
package com.lanbelor.atna.client.susi;

import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CP;

import java.util.ArrayList;
import java.util.List;

/**
 * element "Resource" of an Audit (A2R2 AuditEventData/Resource): attribute type; children ResourceItem*
 * (attributes key, value).
 */
public class AuditResourceCfg extends CP implements AuditResource {

	private static final long serialVersionUID = 1L;

	@Override
	public String type() {
		return getAttrVal("type");
	}

	@Override
	public List<AuditResourceItem> items() {
		List<AuditResourceItem> items = new ArrayList<AuditResourceItem>();
		// A Resource with no children yields an empty list, never null.
		if (getChilds() != null) {
			for (final CodeObject child : getChilds()) {
				// Children with any other element name are skipped, so the list keeps only the
				// ResourceItem children in their configured order.
				if ("ResourceItem".equals(child.getElemName())) {
					items.add(new AuditResourceItem() {
						@Override
						public String key() {
							return child.getAttrVal("key");
						}

						@Override
						public String value() {
							return child.getAttrVal("value");
						}
					});
				}
			}
		}
		return items;
	}
}
