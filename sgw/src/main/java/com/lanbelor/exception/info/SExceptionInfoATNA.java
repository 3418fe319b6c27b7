/*
 * Holds three ERROR-level infos for the audit client: the code system fails to load, the client
 * fails to load, or sending to the audit repository fails.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * exception infos of the ATNA audit client
 */
public class SExceptionInfoATNA extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoATNA UnableToLoadAuditsCodeSystem = new SExceptionInfoATNA(STLLevel.ERROR, "unable to load the audits code system", "ATNA-0001");
	public static final SExceptionInfoATNA UnableToLoadAuditClient = new SExceptionInfoATNA(STLLevel.ERROR, "unable to load the audit client", "ATNA-0002");
	public static final SExceptionInfoATNA UnableToSendAudit = new SExceptionInfoATNA(STLLevel.ERROR, "unable to send the audit to the audit repository", "ATNA-0003");

	/**
	 * The constructor is private, so only these constants exist. Each one gets prefix ATNA and the
	 * SERVER, NO, NO flags, leaving only level, text and code to vary.
	 */
	private SExceptionInfoATNA(STLLevel level, String text, String code) {
		super(level, text, "ATNA", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
