/*
 * Checks incoming stored-query requests against configured sets of supported queries, return types
 * and composed-object options, and can emit a responding audit through one configured child audit
 * handler. classLoaded resolves the three code objects and the optional child handler once, and
 * execute passes the parsed query request with those sets to XdsCheckUtil. sendRespondingAudit
 * builds a separate synchronous transaction that carries the request, the response, the SAML
 * assertion, the forward-target data and the collected errors. It then runs the audit handler's
 * singleton execution class on that transaction, or only logs when no child handler is configured.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.security.handler.SusiAuditHandler;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTec;
import com.lanbelor.translog.xds.QuareTecXds;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.transaction.XdsTransaction;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsCheckUtil;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPMessage;

public class XdsQueryHandler extends XdsHandlerElga
{

	/**
	 * These stay null until classLoaded resolves them, so checkQuerySupported relies on
	 * classLoaded having run first.
	 */
	private CodeObject supportedStoredQueries=null;
	private CodeObject supportedReturnTypes=null;
	private CodeObject supportedReturnComposedObjects=null;

	/**
	 * This is the first child of this handler's configuration node; a null value means the audit
	 * step in sendRespondingAudit is skipped.
	 */
	private SusiHandler rspAuditHandler=null;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		
		supportedStoredQueries=this.handler().filter().resolveHierarchical("supportedStoredQueries");
		supportedReturnTypes=this.handler().filter().resolveHierarchical("supportedReturnTypes");
		supportedReturnComposedObjects=this.handler().filter().resolveHierarchical("supportedReturnComposedObjects");
		
		// The null checks after each next() treat a null result as no further child, so no child
		// and exactly one SusiAuditHandler child are both accepted.
		Iterator<SusiHandler> it=new IteratorCOBImpl<SusiHandler>(SusiHandler.class,this.handler().getChilds()).iterator(); 
		this.rspAuditHandler=it.next();
		if(this.rspAuditHandler!=null && !this.rspAuditHandler.executionClass().equals(SusiAuditHandler.class.getName()))
		{
			throw new CodeSystemException("Only '"+SusiAuditHandler.class.getName()+"' are allowed to be used as child in :"+this.handler().buildCfgHierarchyInfo()+", but found :"+this.rspAuditHandler.executionClass());
		}
		// A second child of any class is rejected, even another audit handler.
		SusiHandler other=it.next();
		if(other!=null)
		{
			throw new CodeSystemException("Only one audit handler can be used in :"+this.handler().buildCfgHierarchyInfo());
		}
	}
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{
		trans.stl().debug("start to handle XCA ELGA initiating query");

		final XdsQueryRqParser rqPraser=trans.queryRequestParser();
		
		// Any failure from the utility propagates as SException, so CONTINUE is reached only for a
		// supported query.
		checkQuerySupported(rqPraser, trans.stl());
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	public final void checkQuerySupported(final XdsQueryRqParser rqPraser,final STL stl)throws SException
	{
		XdsCheckUtil.checkQuerySupported(rqPraser, this.supportedStoredQueries, this.supportedReturnTypes, this.supportedReturnComposedObjects, stl);
	}

	protected void sendRespondingAudit(
			final XdsTransactionInstance trans,
			final WSE endpoint,
			final WrappedSAMLAssertion as,
			final STL stl4Thread,
			final SOAPMessage rq,
			final SOAPMessage rsp,
			final List<SException> errors,
			final List<SException> partErrors) throws SException
	{
		if(this.rspAuditHandler==null)
		{
			stl4Thread.info("NO rspAuditHandler configured for :"+this.handler().buildCfgHierarchyInfo()+" => skip creation of audit");
			return;
		}
		stl4Thread.info("Start to run rspAuditHandler => "+this.handler().buildCfgHierarchyInfo());
		// The action is the cross gateway query or retrieve sent to the community and the exchange is
		// marked synchronous, whatever the original transaction used.
		final SusiSoapTransactionData data=new SusiSoapTransactionData(
				trans.data().soapVersion(),
				SusiHttpTransactionData.SusiSoapSyncAsync.SYNC,
				trans.data().httpRq(),
				trans.data().httpRsp(),
				trans.isRetrieveAction() ? "urn:ihe:iti:2007:CrossGatewayRetrieve" : "urn:ihe:iti:2007:CrossGatewayQuery",
				null,
				rq,
				trans.server().getSoapMsgId(rq,(QuareTec)stl4Thread)
			);

		// The response is attached after construction so the audit transaction carries both the
		// request and the response of the exchange.
		data.soapRspMessage(rsp);
		
		// we create a new trans instance as client trans instance for the endpoint
		final SusiTransactionInstance transNew=new XdsTransactionInstance(data, (XdsTransaction)trans.transaction(),(QuareTecXds)stl4Thread, trans.service());
		
		// A fresh container holding only the passed assertion means the audit sees only the
		// assertion used for this endpoint.
		final SAMLAssertionContainer aContainer=new SAMLAssertionContainer();
		aContainer.add(as);
		transNew.data().storeCachedObject("SAMLAssertionContainer", aContainer);
		data.storeCachedObject("ForwardToWse", endpoint);
		data.storeCachedObject("ForwardToUrl", endpoint.url());
		try
		{
			// Only the host part of the endpoint URL is cached; a malformed configured URL becomes
			// UnableToCreateUrlFromCfgValue naming this handler's configuration path.
			data.storeCachedObject("ForwardToIp", endpoint.URL().getHost());
		}
		catch(final MalformedURLException e)
		{
			throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue,e.getMessage(),this.handler().buildCfgHierarchyInfo(),e);
		}
		
		// Copying the full and partial errors lets the audit record reflect failures of the
		// exchange being audited.
		transNew.exceptions().addAll(errors);
		transNew.partialExceptions().addAll(partErrors);
		SusiHandlerExecutionCallBack<SusiTransactionInstance> callBack;
		try
		{
			// The execution class is resolved at call time, and a load failure is reported with
			// the configured class name.
			callBack=this.rspAuditHandler.getSingletonExecutionClass();
		}
		catch (final CodeSystemException e)
		{
			throw new SException(SExceptionInfo.UnableToLoadHandlerExecutionClass,this.rspAuditHandler.executionClass() + ", "+e.getMessage(),this.handler().buildCfgHierarchyInfo(),e);
		}
		callBack.execute(transNew);
	}

}
