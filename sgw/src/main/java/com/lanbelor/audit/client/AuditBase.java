package com.lanbelor.audit.client;

/**
 * An audit message (RFC 3881 / DICOM audit message structure) ready to be serialized and sent.
 */
public interface AuditBase {

	/** the forms an audit is written in: IHE (RFC 3881) or DICOM, as XML or text; SPIRIT = A2R2 */
	public enum AuditSerializers {
		IHE_XML,
		IHE_TXT,
		DCM_XML,
		DCM_TXT,
		SPIRIT_XML,
		SPIRIT_TXT
	}
}
