package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.model.Message;

/** an HL7 v2 server request as content of the transaction log */
public class STLHL7V2ContentServerRequest extends STLHL7V2Content {

	public STLHL7V2ContentServerRequest(Message msg, String name) {
		super(msg, name);
	}

	@Override
	protected String direction() {
		return "server request";
	}
}
