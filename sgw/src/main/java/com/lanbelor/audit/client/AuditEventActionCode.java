package com.lanbelor.audit.client;

/** EventActionCode of RFC 3881: Create, Read, Update, Delete, Execute */
public enum AuditEventActionCode {
	C,
	R,
	U,
	D,
	E;

	public String code() {
		return name();
	}
}
