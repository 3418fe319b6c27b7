package com.lanbelor.audit.client;

/** ParticipantObjectDetail (type/value) of a participant object */
public interface AuditParticipantObjectDetail {
	public String getType();
	public String getValue();
}
