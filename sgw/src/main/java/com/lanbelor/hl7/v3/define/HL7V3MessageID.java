package com.lanbelor.hl7.v3.define;

/**
 * SOAP actions of HL7 V3 messages the service tells apart.
 */
public enum HL7V3MessageID {

	/** ITI-44 patient identity feed: duplicates resolved (merge) */
	ITI44_PIX_DUPLICATE_RESOLVED("urn:hl7-org:v3:PRPA_IN201304UV02");

	private final String id;

	private HL7V3MessageID(String id) {
		this.id = id;
	}

	/** the SOAP action */
	public String id() {
		return id;
	}
}
