/*
 * Holds five ERROR-level infos for treatment-contact handling: contact dates outside the allowed
 * drift, untrusted patient id domains, and calls to the ELGA TRS that fail or return a fault.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the TRS contact handlers (HL7 v2 treatment contacts); NOValidCXPatID is the generic one */
public class SExceptionInfoTRS extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * 0001 and 0002 are the two bounds of the date window: later than the allowed future drift, or
	 * earlier than the allowed past drift.
	 */
	public static final SExceptionInfoTRS AllowedFutureTimeDriftExceeded = new SExceptionInfoTRS("the contact date is later than the allowed future drift", "TRS-0001");
	public static final SExceptionInfoTRS AllowedPastTimeDriftExceeded = new SExceptionInfoTRS("the contact date is earlier than the allowed past drift", "TRS-0002");
	public static final SExceptionInfoTRS ReceivedUntrustedPatIDDomain = new SExceptionInfoTRS("the domain of the received patient id is not trusted", "TRS-0003");
	/**
	 * 0004 is a request that could not be sent; 0005 is a reply that came back as a fault.
	 */
	public static final SExceptionInfoTRS UnableToSendToELGATRS = new SExceptionInfoTRS("unable to send the request to the ELGA TRS", "TRS-0004");
	public static final SExceptionInfoTRS ELGATRSReturnedFault = new SExceptionInfoTRS("the ELGA TRS returned a fault", "TRS-0005");

	/**
	 * Every TRS info is CLIENT and NO, with prefix TRS.
	 */
	private SExceptionInfoTRS(String text, String code) {
		super(STLLevel.ERROR, text, "TRS", code, ClientServer.CLIENT, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
