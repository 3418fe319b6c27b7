package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.objects.AuditEventIdentificationImpl;
import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.codesystem.model.CP;

import java.util.Date;
import java.util.List;

/**
 * element "EventIdentification" of an Audit: attributes EventActionCode (C|R|U|D|E), EventOutcomeIndicator
 * (0|4|8|12); children EventID, EventTypeCode*.
 */
public class AuditEventIdentificationCfg extends CP {

	private static final long serialVersionUID = 1L;

	/** the event identification of one audit message at the given event time */
	AuditEventIdentificationImpl create(Date eventDateTime) {
		AuditEventIdentificationImpl event = new AuditEventIdentificationImpl();
		event.setEventActionCode(getAttrVal("EventActionCode"));
		event.setEventOutcomeIndicator(getAttrVal("EventOutcomeIndicator"));
		event.setEventDateTime(eventDateTime);
		List<AuditCodeValue> ids = AuditCodeValueCfg.codes(this, "EventID");
		if (ids.size() > 0) {
			event.setEventID(ids.get(0));
		}
		for (AuditCodeValue typeCode : AuditCodeValueCfg.codes(this, "EventTypeCode")) {
			event.addEventTypeCode(typeCode);
		}
		return event;
	}
}
