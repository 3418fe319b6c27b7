package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of building WS-Trust messages (RST/RSTR) */
public class SExceptionInfoWST extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoWST TokenTypeIsNull = new SExceptionInfoWST("the token type is null", "WST-0001");
	public static final SExceptionInfoWST ActAsAssertionReferenceIsNull = new SExceptionInfoWST("the ActAs assertion reference is null", "WST-0002");
	public static final SExceptionInfoWST WrongAssertionReferenceObjectType = new SExceptionInfoWST("wrong object type of the assertion reference", "WST-0003");
	public static final SExceptionInfoWST WrongUriSyntaxForRSTR = new SExceptionInfoWST("wrong URI syntax for the RSTR", "WST-0004");
	public static final SExceptionInfoWST WrongUriSyntaxForRST = new SExceptionInfoWST("wrong URI syntax for the RST", "WST-0005");
	/** returned to the caller for a request that is not valid (TRS) */
	public static final SExceptionInfoWST WST_InvalidRequest = new SExceptionInfoWST("the request is not valid", "WST-0006", ClientServer.CLIENT);
	/** returned to the caller for a request that failed in the server (TRS) */
	public static final SExceptionInfoWST WST_RequestFailed = new SExceptionInfoWST("the request failed", "WST-0007", ClientServer.SERVER);

	private SExceptionInfoWST(String text, String code) {
		super(STLLevel.ERROR, text, "WST", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}

	/** an info returned to an external caller */
	private SExceptionInfoWST(String text, String code, ClientServer clientServer) {
		super(STLLevel.ERROR, text, "WST", code, clientServer, ExternReturnable.YES, ProtocolSpecificError.NO);
	}
}
