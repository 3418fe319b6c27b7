package com.lanbelor.audit.client;

import java.util.List;

/** SOPClass of a ParticipantObjectDescription (DICOM) */
public interface AuditParticipantObjectDescriptionSOPClass {
	public String uid();
	public int numberOfInstances();
	public List<String> instances();
}
