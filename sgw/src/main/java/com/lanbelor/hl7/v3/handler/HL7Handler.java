/*
 * Base for HL7 V3 SOAP handlers. It resolves the Communities configuration when the class is
 * loaded and offers lookups of the local or a given community and their PIX and PDQ endpoints.
 * Each lookup throws an SException carrying the configuration hierarchy instead of returning null.
 * Requests are sorted into PDQ or PIX by their SOAP request action.
 */
package com.lanbelor.hl7.v3.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.hl7.v3.define.HL7V3MessageID;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

public abstract class HL7Handler extends SOAPExecutionHandler<SusiSoapTransactionInstance>
{
	private Communities communities = null;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// Resolved once here. Until classLoaded runs, or if the filter finds no Communities entry,
		// communities() stays null and both community lookups fail with
		// NOCommunitiesConfigurationFound.
		this.communities = (Communities) this.handler().filter().resolveHierarchical("Communities");
	}
	
	public final Communities communities()
	{
		return this.communities;
	}
	
	public final Community localCommunityNN() throws SException
	{
		if (communities() == null)
		{
			throw new SException(SExceptionInfoHl7V3Server.NOCommunitiesConfigurationFound, this.handler().buildCfgHierarchyInfo());
		}
		
		try
		{
			return communities().localCommunityNN();
		}
		catch (Exception ex)
		{
			// An SException from the configuration is rethrown unchanged so its specific cause
			// survives; any other exception is wrapped as NoLocalCommunityConfigured with the
			// original as cause.
			if (ex instanceof SException)
				throw ((SException)ex);
			throw new SException(SExceptionInfoHl7V3Server.NoLocalCommunityConfigured, ex.getMessage(), this.handler().buildCfgHierarchyInfo(),ex);
		}
	}
	
	public final Community communityNN(String id) throws SException
	{
		if (communities() == null)
		{
			throw new SException(SExceptionInfoHl7V3Server.NOCommunitiesConfigurationFound, this.handler().buildCfgHierarchyInfo());
		}
		
		try
		{
			return communities().communityNN(id);
		}
		catch (Exception ex)
		{
			if (ex instanceof SException)
				throw ((SException)ex);
			throw new SException(SExceptionInfoHl7V3Server.UnableToLocateCommunityForID, ex.getMessage(), this.handler().buildCfgHierarchyInfo(),ex);
		}
	}
	
	/**
	 * Errors from localCommunityNN pass straight through, and a missing PIX manager endpoint
	 * raises NoPIXEndpointForLocalCommunity, so callers never receive null.
	 */
	public final WSE pixWSELocalCommunityNN() throws SException
	{
		WSE wse = localCommunityNN().pixManagerWSE();
		if (wse == null)
		{
			throw new SException(SExceptionInfoHl7V3Server.NoPIXEndpointForLocalCommunity, this.handler().buildCfgHierarchyInfo());
		}
		return wse;
	}
	
	public final WSE pdqWSELocalCommunityNN() throws SException
	{
		WSE wse = localCommunityNN().pdqSupplierWSE();
		if (wse == null)
		{
			throw new SException(SExceptionInfoHl7V3Server.NoPDQEndpointForLocalCommunity, this.handler().buildCfgHierarchyInfo());
		}
		return wse;
	}
	
	/**
	 * Exact, case-sensitive match against three fixed action URNs. isPIXAction is the complement,
	 * so any other action, including an unknown one, is treated as PIX.
	 */
	public boolean isPDQAction(SusiSoapTransactionInstance trans)
	{
		return	trans.data().soapAction().rqAction().equals("urn:hl7-org:v3:PRPA_IN201305UV02")
				||
				trans.data().soapAction().rqAction().equals("urn:hl7-org:v3:QUQI_IN000003UV01_Continue")
				||
				trans.data().soapAction().rqAction().equals("urn:hl7-org:v3:QUQI_IN000003UV01_Cancel");
	}
	
	public boolean isPIXAction(SusiSoapTransactionInstance trans)
	{
		return !isPDQAction(trans);
	}
	
	public boolean isPIXMergeAction(SusiSoapTransactionInstance trans)
	{
		return trans.data().soapAction().rqAction().equals(HL7V3MessageID.ITI44_PIX_DUPLICATE_RESOLVED.id());
	}
}
