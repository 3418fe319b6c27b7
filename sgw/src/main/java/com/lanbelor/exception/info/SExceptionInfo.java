/*
 * Defines exception descriptions as immutable values holding level, text, prefix, code and three
 * classification flags, together with a set of generic SUSI constants. Every constructor ends in
 * the eight-argument one, which stores the fields and calls register(this) when register is true.
 * The seven-argument form always registers, while the three-argument form does not and defaults to
 * no prefix, SERVER, not externally returnable and not protocol specific. exception() wraps an
 * info in an SException, whose message starts with the toString() text built here.
 */
package com.lanbelor.exception.info;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.obj.STLLevel;

/**<pre>
 * an exception info: what went wrong (text, code, level), whether the client or the server caused it,
 * whether it may be returned to an external caller and whether it is a protocol specific error
 * (e.g. returned as XDS registry error instead of a SOAP fault).
 * Infos created with the full constructor are registered by code ({@link SExceptionInfoBase#exceptionInfoForCode(String)}).
 * Area specific infos are constants of SExceptionInfoXxx holders.
 * </pre>
 */
public class SExceptionInfo extends SExceptionInfoBase {

	private static final long serialVersionUID = 1L;

	public enum ClientServer { CLIENT, SERVER }

	/**
	 * Using YES and NO enums instead of booleans gives the three flag arguments of the
	 * constructors distinct types, so two of them cannot be swapped without a compile error.
	 */
	public enum ExternReturnable { YES, NO }

	public enum ProtocolSpecificError { YES, NO }

	// ### generic infos ###
	public static final SExceptionInfo UnexpectedError = new SExceptionInfo(STLLevel.ERROR, "unexpected error", "SUSI", "SUSI-0001", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	/**
	 * Like UnexpectedError, every constant here goes through the seven-argument constructor and is
	 * therefore registered while the class is initialized.
	 */
	public static final SExceptionInfo UnableToLoadHandlerExecutionClass = new SExceptionInfo(STLLevel.ERROR, "unable to load the handler execution class", "SUSI", "SUSI-0002", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo RequiredPreExecHandlerNotFound = new SExceptionInfo(STLLevel.ERROR, "a required handler was not executed before", "SUSI", "SUSI-0003", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo UnsupportedPhaseForHandler = new SExceptionInfo(STLLevel.ERROR, "the handler does not support the actual phase", "SUSI", "SUSI-0004", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	/**
	 * CLIENT with ExternReturnable.YES marks an error caused by the request whose text may go back
	 * to the caller, unlike the SERVER and NO infos before it.
	 */
	public static final SExceptionInfo UnsupportedAction = new SExceptionInfo(STLLevel.ERROR, "unsupported action", "SUSI", "SUSI-0005", ClientServer.CLIENT, ExternReturnable.YES, ProtocolSpecificError.NO);
	public static final SExceptionInfo WrongTransactionDataClassInstance = new SExceptionInfo(STLLevel.ERROR, "wrong transaction data class", "SUSI", "SUSI-0006", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo UnableToResolveValue = new SExceptionInfo(STLLevel.ERROR, "unable to resolve value", "SUSI", "SUSI-0007", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo UnableToSerializeObjectToByteArray = new SExceptionInfo(STLLevel.ERROR, "unable to serialize object to byte array", "SUSI", "SUSI-0008", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo UnableToDeSerializeByteArrayToObject = new SExceptionInfo(STLLevel.ERROR, "unable to deserialize byte array to object", "SUSI", "SUSI-0009", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo NOValidCXPatID = new SExceptionInfo(STLLevel.ERROR, "no valid CX patient id", "SUSI", "SUSI-0010", ClientServer.CLIENT, ExternReturnable.YES, ProtocolSpecificError.NO);
	public static final SExceptionInfo NOValidURIFormat = new SExceptionInfo(STLLevel.ERROR, "no valid URI format", "SUSI", "SUSI-0011", ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	public static final SExceptionInfo ValueNotValid = new SExceptionInfo(STLLevel.ERROR, "value not valid", "SUSI", "SUSI-0014", ClientServer.CLIENT, ExternReturnable.YES, ProtocolSpecificError.NO);
	public static final SExceptionInfo NoTransactionFound = new SExceptionInfo(STLLevel.ERROR, "no transaction found for the received message", "SUSI", "SUSI-0012", ClientServer.CLIENT, ExternReturnable.YES, ProtocolSpecificError.NO);
	/**
	 * Unlike every other SERVER info among these constants, this one is marked externally
	 * returnable.
	 */
	public static final SExceptionInfo MultipleTransactionsFound = new SExceptionInfo(STLLevel.ERROR, "more than one transaction found for the received message", "SUSI", "SUSI-0013", ClientServer.SERVER, ExternReturnable.YES, ProtocolSpecificError.NO);

	/**
	 * All fields are final and assigned only in the eight-argument constructor, so an info never
	 * changes after it is created.
	 */
	private final STLLevel level;
	private final String text;
	private final String prefix;
	private final String code;
	private final ClientServer clientServer;
	private final ExternReturnable externReturnable;
	private final ProtocolSpecificError protocolSpecificError;

	/** an info created at run time (not registered) */
	public SExceptionInfo(STLLevel level, String text, String code) {
		// Passes a null prefix, so toString() shows only code and text; for example code "E1" with
		// text "failed" yields "E1 - failed".
		this(level, text, null, code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO, false);
	}

	/** a registered info */
	public SExceptionInfo(STLLevel level, String text, String prefix, String code, ClientServer clientServer,
			ExternReturnable externReturnable, ProtocolSpecificError protocolSpecificError) {
		// Delegates with register set to true, which is the path every public constant above
		// takes.
		this(level, text, prefix, code, clientServer, externReturnable, protocolSpecificError, true);
	}

	/** @param register true: findable by {@link #exceptionInfoForCode(String)} */
	public SExceptionInfo(STLLevel level, String text, String prefix, String code, ClientServer clientServer,
			ExternReturnable externReturnable, ProtocolSpecificError protocolSpecificError, boolean register) {
		this.level = level;
		this.text = text;
		this.prefix = prefix;
		this.code = code;
		this.clientServer = clientServer;
		this.externReturnable = externReturnable;
		this.protocolSpecificError = protocolSpecificError;
		// Runs after all fields are assigned, so the object handed to register is fully populated.
		if (register) register(this);
	}

	@Override
	public STLLevel getLevel() { return level; }
	@Override
	public String getText() { return text; }
	@Override
	public String getPrefix() { return prefix; }
	@Override
	public String getCode() { return code; }
	public ClientServer getClientServer() { return clientServer; }
	public ExternReturnable getExternReturnable() { return externReturnable; }
	public ProtocolSpecificError getProtocolSpecificError() { return protocolSpecificError; }
	/**
	 * Returns the same field as getProtocolSpecificError().
	 */
	public ProtocolSpecificError protokollSpecificError() { return protocolSpecificError; }

	/** a new SException of this info at the location, caused by cause */
	public SException exception(String location, Throwable cause) {
		// Uses the cause's message as the SException text; with a null cause the text is null, so
		// the message SException builds holds only this info's toString() and the bracketed
		// location.
		return new SException(this, cause == null ? null : cause.getMessage(), location, cause);
	}

	@Override
	public String toString() {
		// For example, UnexpectedError yields "SUSI SUSI-0001 - unexpected error", and with a null
		// prefix the leading part and its space are left out.
		return (prefix == null ? "" : prefix + " ") + code + " - " + text;
	}
}
