/*
 * Supplies the namespace URI and element names for audit event XML, plus an Attribute enum whose
 * constant names serve as XML attribute names.
 */
package com.lanbelor.a2r2.common.define;

public enum AuditEvent {

	Namespace("com:tiani-spirit:a2r2")

	, NodeName ("AuditEvent")
	, Resource("Resource")
	, Item ("Item")
	, AuditEventDataNodeName ("AuditEventData")

	;



	public enum Attribute {

		msgID,
		eventType,
		result,
		datetime,
		auditSrcType,
		siteID,
		srcID,
		srcIPAddrChain,
		destID,
		destIPAddr,
		userID,
		userRole,
		trID,
		patID,
		errorMsg
		;

		/**
		 * Returns the constant name itself, so each attribute is written under exactly that name.
		 */
		@Override
		public String toString () {
			return this.name();
		}
	}

	private String value = null;

	AuditEvent(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return this.value;
	}

}
