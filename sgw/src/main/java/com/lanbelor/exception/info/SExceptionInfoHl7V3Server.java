/*
 * Defines the fixed set of error infos of the HL7 V3 service. Each info is a public constant with
 * its own text and an "HL7V3S-" code, and the private constructor allows no other instances, so
 * callers can only pick one of these six.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * exception infos of the HL7 V3 service.
 */
public class SExceptionInfoHl7V3Server extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes run from HL7V3S-0001 to HL7V3S-0006 in declaration order, and no two constants share a
	 * code.
	 */
	public static final SExceptionInfoHl7V3Server NOCommunitiesConfigurationFound = new SExceptionInfoHl7V3Server("no communities configuration found", "HL7V3S-0001");
	public static final SExceptionInfoHl7V3Server NoLocalCommunityConfigured = new SExceptionInfoHl7V3Server("no local community configured", "HL7V3S-0002");
	public static final SExceptionInfoHl7V3Server NoPDQEndpointForLocalCommunity = new SExceptionInfoHl7V3Server("no PDQ endpoint for the local community", "HL7V3S-0003");
	public static final SExceptionInfoHl7V3Server NoPIXEndpointForLocalCommunity = new SExceptionInfoHl7V3Server("no PIX endpoint for the local community", "HL7V3S-0004");
	public static final SExceptionInfoHl7V3Server UnableToLocateCommunityForID = new SExceptionInfoHl7V3Server("unable to locate the community of the id", "HL7V3S-0005");
	public static final SExceptionInfoHl7V3Server V3ProcessingFailed = new SExceptionInfoHl7V3Server("HL7 V3 processing failed", "HL7V3S-0006");

	private SExceptionInfoHl7V3Server(String text, String code) {
		// All six infos get the same settings: level ERROR, prefix "HL7V3S", side SERVER, and
		// ExternReturnable.NO and ProtocolSpecificError.NO.
		super(STLLevel.ERROR, text, "HL7V3S", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
