/*
 * Defines the single step every handler and every runtime-added FINALIZE callback implements; the
 * returned condition decides whether the REQUEST chain continues.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/** a step executed for a transaction */
public interface SusiExecutionCallBack<T extends SusiTransactionInstance> {

	HandlerTerminationCondition execute(T trans) throws SException;
}
