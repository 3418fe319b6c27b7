package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * Base for handlers that act on the metadata of a query response or of a submit request. Subclasses implement
 * executeQueryRsp and executeSubmitRq.
 */
public abstract class XdsQueryRspSubmitRqHandler extends XdsHandler
{
	protected abstract HandlerTerminationCondition executeQueryRsp(final XdsTransactionInstance trans) throws SException;

	protected abstract HandlerTerminationCondition executeSubmitRq(final XdsTransactionInstance trans) throws SException;

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		if(trans.isQueryAction())
		{
			// A query has metadata only in its response; in the request phase the handler is skipped
			// with a critical log.
			if(trans.isRequestPhase())
			{
				trans.stl().critical("you are using the '"+this.getName()+"' handler in a request phase for a query transaction - use the handler in the response phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			return executeQueryRsp(trans);
		}
		if(trans.isSubmitAction())
		{
			if(trans.isResponsePhase())
			{
				trans.stl().critical("you are using the '"+this.getName()+"' handler in a response phase for a submit transaction - use the handler in the request phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			return executeSubmitRq(trans);
		}
		throw new SException(SExceptionInfoXDS.UnsupportedAction,"'"+this.getName()+"' handler can only be used for Xds QueryRsp or SubmitRq - action is:"+trans.data().soapActionRqStr());
	}
}
