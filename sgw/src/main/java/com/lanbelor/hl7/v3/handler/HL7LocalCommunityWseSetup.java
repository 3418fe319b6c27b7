package com.lanbelor.hl7.v3.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**
 * Picks the WSE a V3Service request is forwarded to (by ForwardSoapToWse, after this handler): the PDQ supplier
 * of the local community for a PDQ action (query, continue, cancel), else its PIX manager. Needs a security
 * transaction (SusiSoapSecurityTransaction).
 */
public class HL7LocalCommunityWseSetup extends HL7Handler {

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		WSE wse = isPDQAction(trans) ? pdqWSELocalCommunityNN() : pixWSELocalCommunityNN();
		trans.stl().info("WSE to forward '" + trans.data().soapActionRqStr() + "' is :" + wse);
		((SusiSoapSecurityTransactionInstance) trans).setForwardTo(wse, null, null, null);
		return HandlerTerminationCondition.CONTINUE;
	}
}
