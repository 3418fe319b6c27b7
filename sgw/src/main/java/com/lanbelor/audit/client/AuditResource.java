package com.lanbelor.audit.client;

import java.util.List;

/** a typed resource of key/value items (A2R2 AuditEventData/Resource) */
public interface AuditResource {
	public String type();
	public List<AuditResourceItem> items();
}
