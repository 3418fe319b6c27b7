/*
 * Holds two ERROR-level infos for the TCP endpoint client, separating a failed connect (TCPE-0001)
 * from failed communication (TCPE-0002).
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the TCP endpoint client (TCPETransport) */
public class SExceptionInfoTCPE extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoTCPE UnableToConnect = new SExceptionInfoTCPE("unable to connect to the endpoint", "TCPE-0001");
	public static final SExceptionInfoTCPE CommunicationFailed = new SExceptionInfoTCPE("communication with the endpoint failed", "TCPE-0002");

	/**
	 * Fixes prefix TCPE and the SERVER, NO, NO flags for both.
	 */
	private SExceptionInfoTCPE(String text, String code) {
		super(STLLevel.ERROR, text, "TCPE", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
