package com.lanbelor.susi.core.service.transaction;

import java.util.List;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.translog.log.msg.STL;

/** one running transaction: its data, log, service, configured transaction and the exceptions raised so far */
public interface SusiTransactionInstance {

	SusiTransactionData data();

	STL stl();

	SusiService service();

	SusiTransaction transaction();

	/** runs the handlers of the transaction, the error handling and the FINALIZE phase */
	HandlerTerminationCondition execute() throws SException;

	List<SException> exceptions();

	List<SException> partialExceptions();

	void addException(SException e);

	void addPartialException(SException e);

	boolean hasExceptions();

	boolean exceptionsHandled();

	void exceptionsHandled(boolean handled);

	boolean partialExceptionsHandled();

	void partialExceptionsHandled(boolean handled);

	/** adds a callback run in the given phase of this transaction (e.g. FINALIZE) */
	void addAdditionalCallBack(SusiExecutionCallBack<?> callBack, SoapReceivingHandlerStack.Phase phase);

	/** the handler running (or run last) */
	SusiHandler actHandlerExecuted();

	/** the callback of an already executed handler of the given class or null */
	<X> X executedHandler(Class<X> c);

	/** where the transaction is (for exception locations) */
	String location();
}
