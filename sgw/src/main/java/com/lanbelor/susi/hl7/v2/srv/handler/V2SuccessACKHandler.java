/*
 * Puts a success response on the transaction data and always continues the chain. Placed before
 * V2QueueHandler, it supplies the response that onlyQueueSuccessAck requires.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;

public class V2SuccessACKHandler extends SusiHandlerExecutionCallBack <V2TransactionInstance> {


	/**
	 * Sets a success response for the transaction.
	 */
	@Override
	public HandlerTerminationCondition execute (V2TransactionInstance trans) throws SException {

		trans.data().setSuccessRsp();

		return HandlerTerminationCondition.CONTINUE;
	}


}
