package com.lanbelor.susi.enforce.obligation;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/** the handler of an obligation that needs nothing done: the obligation counts as fulfilled */
public class ObligationIgnore extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		return HandlerTerminationCondition.CONTINUE;
	}
}
