/*
 * Maps each outcome to the numeric string written into the audit message, which code() returns;
 * for example, MINOR_FAILURE gives "4".
 */
package com.lanbelor.audit.client;

/** EventOutcomeIndicator of RFC 3881 */
public enum AuditEventOutcomeIndicator {
	SUCCESS("0"),
	MINOR_FAILURE("4"),
	SERIOUS_FAILURE("8"),
	MAJOR_FAILURE("12");

	private final String code;

	AuditEventOutcomeIndicator(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}
}
