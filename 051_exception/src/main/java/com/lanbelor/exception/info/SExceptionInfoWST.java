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

	private SExceptionInfoWST(String text, String code) {
		super(STLLevel.ERROR, text, "WST", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
