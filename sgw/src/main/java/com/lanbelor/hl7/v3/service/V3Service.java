/*
 * SOAP service registered for HL7 V3 PIX and PDQ traffic. It logs start, stop and alive triggers
 * at debug level with its key and otherwise defers to SusiSoapService. It reports
 * V3ProcessingFailed as its default externalizable exception info.
 */
package com.lanbelor.hl7.v3.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.translog.log.msg.STL;

public class V3Service extends SusiSoapService
{
	private static final long serialVersionUID = -6607329842912479586L;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
	}

	protected void serviceStart(STL stl) throws Throwable
	{
		stl.debug(this.getKey() + " is started");

	}

	protected void serviceStop(STL stl) throws Throwable
	{
		stl.debug(this.getKey() + " is stopped");

	}

	/**
	 * Logs the key first, then returns the base alive response unchanged.
	 */
	@Override
	public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService susi) throws SException
	{
		stl.debug("received alive trigger for :" + this.getKey());
		return super.alive(stl, susi);
	}

	/**
	 * Adds nothing to the base handling; the termination condition comes straight from
	 * SusiSoapService.
	 */
	@Override
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance transInst, boolean partialErrors) throws SException
	{
		return super.handleExceptions(transInst, partialErrors);
	}

	@Override
	public SExceptionInfo getDefaultExternalableException()
	{
		return SExceptionInfoHl7V3Server.V3ProcessingFailed;
	}

}
