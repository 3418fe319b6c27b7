package com.lanbelor.audit.client;

import java.util.List;

/** ParticipantObjectIdentification of an audit message */
public interface AuditParticipantObjectIdentification {
	/** if set, the object is written only when this value resolves to a non null value */
	public String checkShouldAddValue();
	public String getParticipantObjectID();
	public String getParticipantObjectTypeCode();
	public String getParticipantObjectTypeCodeRole();
	public String getParticipantObjectDataLifeCycle();
	public String getParticipantObjectSensitivity();
	public AuditCodeValue getParticipantObjectIDTypeCode();
	public String getParticipantObjectName();
	public String getParticipantObjectQuery();
	public List<AuditParticipantObjectDetail> getParticipantObjectDetails();
	public List<AuditParticipantObjectDescription> getParticipantObjectDescriptions();
}
