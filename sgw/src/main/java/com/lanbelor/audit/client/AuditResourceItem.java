package com.lanbelor.audit.client;

/** a key/value item of an AuditResource */
public interface AuditResourceItem {
	public String key();
	public String value();
}
