package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.translog.log.msg.STL;

/**
 * An HL7 v2 message as content of the transaction log (written with its ER7 encoding).
 */
public abstract class STLHL7V2Content {

	private final Message msg;
	private final String name;
	private boolean errorCallBackContent = false;

	protected STLHL7V2Content(Message msg, String name) {
		this.msg = msg;
		this.name = name;
	}

	/** what the message is in the transaction: server request, client request, response */
	protected abstract String direction();

	/** true: the content is also written when the transaction ends with an error */
	public void setErrorCallBackContent(boolean errorCallBackContent) {
		this.errorCallBackContent = errorCallBackContent;
	}

	/** marks the actual part of the log as communication with another system (a sub transaction carrying this content) */
	public void addSubTransactionMarker(STL stl) {
		if (stl.getActPart() != null)
			stl.getActPart().setIsCommunicationPart();
		stl.info("sub transaction '" + name + "' (" + direction() + ")");
	}

	@Override
	public String toString() {
		String er7;
		try {
			er7 = msg == null ? null : msg.encode();
		} catch (HL7Exception e) {
			er7 = "unable to encode message: " + e.getMessage();
		}
		return name + " (" + direction() + ") :\n" + (er7 == null ? null : er7.replace('\r', '\n'));
	}
}
