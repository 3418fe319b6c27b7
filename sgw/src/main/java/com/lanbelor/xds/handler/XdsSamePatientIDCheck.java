/*
 * Verifies through XdsCheckUtil.checkSamePatID that a query response or submit request refers to
 * one patient ID, and the base class selects which branch runs. A mismatch surfaces as the
 * SException thrown by the check, so the info log and CONTINUE are reached only on success.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsCheckUtil;

public final class XdsSamePatientIDCheck extends XdsQueryRspSubmitRqHandler
{

	@Override
	protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException
	{
		XdsCheckUtil.checkSamePatID(
				trans.queryResponseParser(),
				trans
			);
		trans.stl().info("same PatID check succeeded");
		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
	{
		XdsCheckUtil.checkSamePatID(
					trans.submitRequestParser(),
					trans
				);
		trans.stl().info("same PatID check succeeded");
		return HandlerTerminationCondition.CONTINUE;
	}
	
	

}
