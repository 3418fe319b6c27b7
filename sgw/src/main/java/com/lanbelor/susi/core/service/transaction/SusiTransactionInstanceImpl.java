/*
 * Holds the per-run state of one transaction and drives it. The REQUEST loop records the running
 * handler and the callbacks that completed, and turns failures into entries of the exception
 * lists. The service's exception handling then reads those lists and the handled flags. Handler
 * callbacks are singletons shared by all transactions, so per-run state lives here or in data(),
 * never in the callback. FINALIZE runs from a finally block, so it sees the final exception lists
 * and runs even when the error handling throws.
 */
package com.lanbelor.susi.core.service.transaction;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiExecutionCallBack;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * runs a transaction (execute()):
 *  1. the REQUEST handlers in configured order, each callback.execute(this):
 *     CONTINUE goes on, any other condition stops the chain; an SException (or runtime error) is added to
 *     exceptions() and stops the chain
 *  2. exceptions: service.handleExceptions(this, false), else partial exceptions: service.handleExceptions(this, true)
 *     (its result is the result of execute(); what it throws is thrown by execute())
 *  3. always: the FINALIZE handlers and the callbacks added for FINALIZE; their errors are only logged
 * </pre>
 */
public class SusiTransactionInstanceImpl implements SusiTransactionInstance {

	private final SusiTransactionData data;
	private final SusiTransaction transaction;
	private final STL stl;
	private final SusiService service;

	private final List<SException> exceptions = new ArrayList<SException>();
	private final List<SException> partialExceptions = new ArrayList<SException>();
	private boolean exceptionsHandled;
	private boolean partialExceptionsHandled;
	/**
	 * Callbacks added through addAdditionalCallBack; they run after the configured FINALIZE
	 * handlers, in the order they were added.
	 */
	private final List<SusiExecutionCallBack<?>> finalizeCallBacks = new ArrayList<SusiExecutionCallBack<?>>();
	/**
	 * Callbacks whose execute returned normally, in execution order; a handler that threw is not
	 * recorded here, so executedHandler cannot find it.
	 */
	private final List<Object> executed = new ArrayList<Object>();
	/**
	 * Last handler entered by the REQUEST loop; it is never reset, so location() still names it
	 * during error handling and FINALIZE.
	 */
	private SusiHandler actHandler;

	public SusiTransactionInstanceImpl(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException {
		this.data = data;
		this.transaction = transaction;
		this.stl = stl;
		this.service = service;
	}

	@Override
	public HandlerTerminationCondition execute() throws SException {
		try {
			HandlerTerminationCondition cond = executeHandlers(transaction.handlerStack().handlers(SoapReceivingHandlerStack.REQUEST));
			// Full exceptions win: the service gets the partial ones (flag true) only when no full
			// exception was recorded; with neither, the chain's own condition is returned.
			if (hasExceptions())
				cond = service.handleExceptions(this, false);
			else if (!partialExceptions.isEmpty())
				cond = service.handleExceptions(this, true);
			return cond;
		} finally {
			// An exception from a FINALIZE callback is caught inside, so it can neither replace
			// the returned condition nor the SException thrown by the error handling.
			executeFinalize();
		}
	}

	/** runs the handlers until one returns other than CONTINUE or fails */
	protected HandlerTerminationCondition executeHandlers(List<SusiHandler> handlers) {
		for (SusiHandler h : handlers) {
			// Set before the call, so location() and actHandlerExecuted() name this handler while
			// it runs and when it fails.
			actHandler = h;
			HandlerTerminationCondition cond;
			// The finally below closes this log part on every exit, including the returns in the
			// catch blocks.
			stl.startPart(SusiHandler.class, h.getKey());
			try {
				// A handler class that cannot be loaded arrives here as an SException and is
				// recorded like one the handler threw.
				SusiHandlerExecutionCallBack<SusiTransactionInstance> cb = callBack(h);
				cond = cb.execute(this);
				executed.add(cb);
			} catch (SException e) {
				addException(e);
				// execute() discards this condition, because an exception is now recorded and the
				// service's result replaces it.
				return transaction.handlerStack().errorTerminationCondition();
			} catch (RuntimeException e) {
				// A runtime error is wrapped as UnexpectedError with the handler's configuration
				// location, so the service only ever sees SExceptions.
				addException(new SException(SExceptionInfo.UnexpectedError, e.toString(), h.buildCfgHierarchyInfo(), e));
				return transaction.handlerStack().errorTerminationCondition();
			} finally {
				stl.stopActPart();
			}
			// E.g. if the second of three handlers returns ERROR_HANDLING_DONE, the third never
			// runs and that condition becomes the result unless exceptions were recorded.
			if (cond != HandlerTerminationCondition.CONTINUE) {
				stl.debug("handler " + h.buildCfgHierarchyInfo() + " returned " + cond);
				return cond;
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	private SusiHandlerExecutionCallBack<SusiTransactionInstance> callBack(SusiHandler h) throws SException {
		try {
			return h.getSingletonExecutionClass();
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToLoadHandlerExecutionClass, h.executionClass() + ", " + e.getMessage(), h.buildCfgHierarchyInfo(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void executeFinalize() {
		// A FINALIZE handler that fails to load is logged and skipped; the others still run.
		List<SusiExecutionCallBack<?>> cbs = new ArrayList<SusiExecutionCallBack<?>>();
		for (SusiHandler h : transaction.handlerStack().handlers(SoapReceivingHandlerStack.FINALIZE)) {
			try {
				cbs.add(callBack(h));
			} catch (SException e) {
				stl.error(e);
			}
		}
		cbs.addAll(finalizeCallBacks);
		for (SusiExecutionCallBack cb : cbs) {
			try {
				// Each callback is guarded on its own, so one failure does not stop the next; the
				// returned condition is ignored.
				cb.execute(this);
			} catch (Exception e) {
				stl.warn("FINALIZE callback " + cb.getClass().getName() + " failed", e);
			}
		}
	}

	@Override
	public SusiTransactionData data() { return data; }

	@Override
	public STL stl() { return stl; }

	@Override
	public SusiService service() { return service; }

	@Override
	public SusiTransaction transaction() { return transaction; }

	/**
	 * The live list is returned, so an exception added through it skips the logging in
	 * addException.
	 */
	@Override
	public List<SException> exceptions() { return exceptions; }

	@Override
	public List<SException> partialExceptions() { return partialExceptions; }

	@Override
	public void addException(SException e) {
		// Logged when recorded, so every exception appears in the transaction log even if the
		// service later handles it.
		e.log(stl);
		exceptions.add(e);
	}

	@Override
	public void addPartialException(SException e) {
		e.log(stl);
		partialExceptions.add(e);
	}

	@Override
	public boolean hasExceptions() { return !exceptions.isEmpty(); }

	@Override
	public boolean exceptionsHandled() { return exceptionsHandled; }

	@Override
	public void exceptionsHandled(boolean handled) { exceptionsHandled = handled; }

	@Override
	public boolean partialExceptionsHandled() { return partialExceptionsHandled; }

	@Override
	public void partialExceptionsHandled(boolean handled) { partialExceptionsHandled = handled; }

	@Override
	public void addAdditionalCallBack(SusiExecutionCallBack<?> callBack, SoapReceivingHandlerStack.Phase phase) {
		// Added callbacks only ever run in executeFinalize, so any other phase is rejected instead
		// of being stored and never run.
		if (phase != SoapReceivingHandlerStack.FINALIZE)
			throw new IllegalArgumentException("callbacks can only be added for " + SoapReceivingHandlerStack.FINALIZE + ", not for " + phase);
		finalizeCallBacks.add(callBack);
	}

	@Override
	public SusiHandler actHandlerExecuted() { return actHandler; }

	@Override
	public <X> X executedHandler(Class<X> c) {
		// The first match in execution order wins, and subclasses match too: asking for
		// SusiHandlerExecutionCallBack returns the first completed handler.
		for (Object o : executed)
			if (c.isInstance(o)) return c.cast(o);
		return null;
	}

	@Override
	public String location() {
		// Before any handler has started, the transaction's own location is used.
		return actHandler != null ? actHandler.buildCfgHierarchyInfo() : transaction.buildCfgHierarchyInfo();
	}
}
