/*
 * Acts as the base for handlers valid only on XDS submit transactions, and its final execute
 * routes submit requests to executeSubmitRq. During the response phase of a submit it logs a
 * critical message and continues without running, and any other action throws UnsupportedAction.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

abstract class XdsSubmitRqHandler extends XdsHandler
{
	protected abstract HandlerTerminationCondition executeSubmitRq(final XdsTransactionInstance trans) throws SException;

	@Override
	public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		if(trans.isSubmitAction())
		{
			if(trans.isResponsePhase())
			{
				trans.stl().critical("you are using the '"+this.getName()+"' handler in a response phase for a submit transaction - use the handler in the request phase - do not execute handler");
				// Returning CONTINUE instead of failing keeps the transaction running when the
				// handler is placed in the wrong phase.
				return HandlerTerminationCondition.CONTINUE;
			}	
			return executeSubmitRq(trans);
		}
		throw new SException(SExceptionInfoXDS.UnsupportedAction,"'"+this.getName()+"' handler can only be used for Xds SubmitRq - action is:"+trans.data().soapActionRqStr());
	}
	
}
