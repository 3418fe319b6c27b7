/*
 * Defines the fixed error infos of the HL7 v2 client, each an ERROR in group "V2CLT" with a
 * "V2CLT-nnnn" code and ProtocolSpecificError.NO set by the private constructor. Only text, code,
 * side and returnability vary. The three read failures are client side and marked
 * ExternReturnable.YES, while a missing or failed response is server side and marked
 * ExternReturnable.NO.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the HL7 v2 client and validators (VeldaVio) */
public class SExceptionInfoVeldaVio extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoVeldaVio UnableToReadSegment = new SExceptionInfoVeldaVio("unable to read the segment", "V2CLT-0001", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoVeldaVio UnableToReadValueUsingTerser = new SExceptionInfoVeldaVio("unable to read the value", "V2CLT-0002", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoVeldaVio UnableToReadDataFromMessage = new SExceptionInfoVeldaVio("unable to read data from the message", "V2CLT-0003", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoVeldaVio RiquiredRspIsNull = new SExceptionInfoVeldaVio("the required response message is null", "V2CLT-0004", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoVeldaVio ReceivedFailedResponse = new SExceptionInfoVeldaVio("received a failed response", "V2CLT-0005", ClientServer.SERVER, ExternReturnable.NO);

	private SExceptionInfoVeldaVio(String text, String code, ClientServer clientServer, ExternReturnable externReturnable) {
		super(STLLevel.ERROR, text, "V2CLT", code, clientServer, externReturnable, ProtocolSpecificError.NO);
	}
}
