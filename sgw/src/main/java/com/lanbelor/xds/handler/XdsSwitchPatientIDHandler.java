/*
 * Rewrites the patient ID in a submit request into a configured target domain. classLoaded reads
 * the required newDomainId and builds a one-entry domain set that restricts the lookups. If the
 * received ID already belongs to that domain, only a warning is logged. Otherwise the matching ID
 * is looked up through PDQ (the default) or PIX, converted to CX form and written back into the
 * request, and query responses are rejected.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public final class XdsSwitchPatientIDHandler extends XdsQueryRspSubmitRqHandler
{

	private DomainsImpl domains=null;
	private String newDomainId=null;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();

		this.newDomainId=this.handler().getAttrValNotNull("newDomainId");
		
		// target domain used for the PDQ/PIX lookups
		this.domains=new DomainsImpl();
		final DomainImpl domain=new DomainImpl();
		// Key and id both take the configured domain ID, and afterInitCS runs before the domain
		// joins the set used by the lookups.
		domain.setAttribute("key", this.newDomainId);
		domain.setAttribute("id", this.newDomainId);
		domain.afterInitCS();
		this.domains.addChild(domain);
	}
	
	@Override
	protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException
	{
		throw new SException(SExceptionInfo.UnsupportedAction,"the "+this.handler().buildCfgHierarchyInfo()+" only supports submit actions and not :"+trans.data().soapActionRqStr(),this.handler().buildCfgHierarchyInfo());
	}

	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
	{
		final String rqPatID=trans.submitRequestParser().getPatientID(null);
		trans.stl().info("received PatID in submit request :"+rqPatID);
		PatIdImpl xcPID=trans.toPID(rqPatID);
		
		// An exact string match on the domain skips the lookup and leaves the request unchanged.
		if(xcPID.getDomain().equals(this.newDomainId))
		{
			trans.stl().warn("newDomainId configured :"+this.newDomainId+", equals the received domainID of PID :"+rqPatID);
		}
		else
		{
			final PatID newXdsID;
			if(this.handler().getAttrValBool("usePdq", true))
			{
				// The attribute must name a PDQAlgorithm constant exactly, default "QARA", or
				// valueOf throws IllegalArgumentException.
				final PdqV3ClientResource.PDQAlgorithm pdqa=PdqV3ClientResource.PDQAlgorithm.valueOf(this.handler().getAttrVal("pdqAlgorithm", "QARA")); 
				trans.stl().debug("use PDQuery '"+trans.service().pdqClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient using :"+pdqa);
				newXdsID=trans.service().pdqClientResourceNN().queryPdqPatientExistsPID(xcPID, null, trans.stl(), null, pdqa,this.domains);
				
			}
			else
			{
				final PixV3ClientResource pixClient=trans.service().pixClientResourceNN();
				trans.stl().debug("used pixClient :"+pixClient.buildCfgHierarchyInfo());
				newXdsID=pixClient.query4InsertableIDInPix(trans, xcPID, this.domains,true,true);
			}
			
			trans.stl().debug("used newXdsID from PIX is :"+newXdsID);
			String newCxXdsID=null;
			// A null lookup result also lands in this catch, as the NullPointerException from
			// getXdsCX, and is reported as NOValidCXPatID.
			try
			{
				newCxXdsID=newXdsID.getXdsCX();
			}
			catch(final Exception e)
			{
				throw new SException(SExceptionInfoXDS.NOValidCXPatID,e.getMessage(),this.handler().buildCfgHierarchyInfo(),e);
			}
			
			// The request is changed in place, so handlers that run later see the new domain's
			// patient ID.
			trans.submitRequestParser().changePatientID(newCxXdsID, trans.stl());
		}
		return HandlerTerminationCondition.CONTINUE;
	}

}
