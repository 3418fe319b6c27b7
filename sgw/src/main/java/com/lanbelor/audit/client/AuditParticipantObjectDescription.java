package com.lanbelor.audit.client;

import java.util.List;

/** ParticipantObjectDescription (DICOM) of a participant object */
public interface AuditParticipantObjectDescription {
	public List<String> accession();
	public List<String> mpps();
	public List<AuditParticipantObjectDescriptionSOPClass> soapClass();
}
