/*
 * Defines one ERROR-level exception info, code A2R2-0001, for a failure to build the A2R2 audit
 * event XML.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * exception infos of the A2R2 audit event
 */
public class SExceptionInfoA2R2 extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoA2R2 CN_CREATE_AUDIT_EVENT_XML = new SExceptionInfoA2R2(STLLevel.ERROR, "unable to create the A2R2 audit event xml", "A2R2-0001");

	/**
	 * The constructor is private, so the constant above is the only instance; it fixes prefix A2R2
	 * and the SERVER, NO, NO flags.
	 */
	private SExceptionInfoA2R2(STLLevel level, String text, String code) {
		super(level, text, "A2R2", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
