/*
 * Checks the home community IDs of a query response or submit request through
 * XdsCheckUtil.checkHome, and both branches are configured the same way from handler attributes.
 * checkLocalCommunity (default true) forces the local community ID as the expected value, while
 * checkSame and allowNull (both default true) are passed through. A failed check throws from
 * checkHome, so the success log is reached only when it passes.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsCheckUtil;

public final class XdsSameHomeCommunityIDCheck extends XdsQueryRspSubmitRqHandler
{

	@Override
	protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException
	{
		String forceHcId=null;
		// When this is false, forceHcId stays null and no specific community ID is imposed.
		if(this.handler().getAttrValBool("checkLocalCommunity", true))
		{
			forceHcId=this.localCommunityNN().communityID();
		}
		// This value is used only for log text, as "id 'display'".
		final String hcIDLog=this.localCommunityNN().communityID()+" '"+localCommunityNN().display()+"'";
	
		XdsCheckUtil.checkHome(
				trans.queryResponseParser(),
				trans,
				this.handler().getAttrValBool("checkSame", true),
				hcIDLog,
				forceHcId,
				this.handler().getAttrValBool("allowNull", true)
			);
		
		trans.stl().info("HCID check succeeded");

		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
	{
		String forceHcId=null;
		if(this.handler().getAttrValBool("checkLocalCommunity", true))
		{
			forceHcId=this.localCommunityNN().communityID();
		}
		final String hcIDLog=this.localCommunityNN().communityID()+" '"+localCommunityNN().display()+"'";
		
		XdsCheckUtil.checkHome(
				trans.submitRequestParser(),	
				trans,
				this.handler().getAttrValBool("checkSame", true),
				hcIDLog,
				forceHcId,
				this.handler().getAttrValBool("allowNull", true)
			);
		
		trans.stl().info("HCID check succeeded");

		return HandlerTerminationCondition.CONTINUE;
	}

}
