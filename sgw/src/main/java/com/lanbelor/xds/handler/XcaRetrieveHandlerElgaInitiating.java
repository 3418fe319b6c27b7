/*
 * Serves the initiating side of an XCA document retrieve. It groups the request's items by home
 * community, sends each group as a CrossGatewayRetrieve to the endpoint named in that community's
 * treatment assertion, and turns the answers into the transaction's SOAP response. classLoaded
 * must run first, as it loads the thread pool and thread limit that the parallel path uses. A
 * single community is served in the calling thread and its response is passed through as it is.
 * Otherwise each community with a matching assertion runs in its own runnable, and the results are
 * merged into one RetrieveDocumentSetResponse with the collected attachments. Failures of single
 * communities are recorded as partial exceptions on the transaction instead of ending the
 * retrieve.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemNotExistsException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.threadpool.SusiThreadPool;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.QuareTec;
import com.lanbelor.xds.builder.XdsRepositoryResponseBuilder;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XcaRetrieveHandlerElgaInitiating extends XdsQueryHandler{

	/**
	 * Thread limit handed to the runnable container; it defaults to 10 and is replaced from the
	 * maxThreads handler attribute in classLoaded.
	 */
	private int maxThreads=10;
	/**
	 * Stays null until classLoaded resolves it, and the parallel path calls getPool on it.
	 */
	private SusiThreadPool threadPool = null;
	
	public void classLoaded() throws CodeSystemException{
		super.classLoaded();
		
		// Failing at load time means the handler is never used without a communities
		// configuration.
		if(this.communities()==null)
			throw new CodeSystemException("NO 'Communities' configuration found for :"+handler().buildCfgHierarchyInfo());
		
		this.maxThreads = handler().getAttrValInt("maxThreads", 10);
		this.threadPool = (SusiThreadPool) handler().filter().resolveHierarchical("XcaThreadPool");
		// A missing pool is rejected at load time, not when the first multi-community retrieve
		// runs.
		if(this.threadPool ==null)
			throw new CodeSystemNotExistsException("NO XcaThreadPool configured for :"+handler().buildCfgHierarchyInfo());
	}
	
	
	
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans)throws SException{
		trans.stl().debug("start to handle XCA ELGA initiating retrieve");
		XdsRetrieveRqParser rqPraser = trans.retrieveRequestParser();
		rqPraser.checkHomeIdExists(trans.stl());
		
		List<WrappedSAMLAssertion> communityAssertions = this.communityAssertionsFromTransactionData(trans);
		trans.stl().debug("received '"+communityAssertions.size()+"' communityAssertions from TransactionDataCache for retrieve transaction");
		// With no treatment assertions nothing can be sent to any community, so the whole retrieve
		// is denied instead of being reported as partial errors.
		if(communityAssertions.size()==0){
			throw new SException(SExceptionInfoXDS.DocumentRetrieveDenied,"received NO treatment assertions from STS",handler().buildCfgHierarchyInfo());
		}
		return retrieveFromCommunities(communityAssertions,trans);
	}
	
	
	
	/**
	 * retrieves the requested documents from their communities - a single community
	 * is handled in the calling thread, several communities in parallel threads
	 * @param communityAssertions
	 * @param trans
	 * @throws SException
	 */
	public HandlerTerminationCondition retrieveFromCommunities(List<WrappedSAMLAssertion> communityAssertions,XdsTransactionInstance trans)throws SException{
		
		XdsRetrieveRqParser rqPraser = trans.retrieveRequestParser();
		// Keys group the requested items by community; the code reads the hcID from the first item
		// of each list, so all items in one list are taken to share it.
		Map<String, List<XdsRetrieveItem>> communityRQs = rqPraser.splitToCommunities();
		// The single-community path takes the assertion of the items' community; without one,
		// getAssertionForHcID has recorded the partial exception.
		if(communityRQs.size()==1){
			trans.stl().debug("Having only one community to retrieve documents - perform retrieve operation in same thread");
			List<XdsRetrieveItem> items = communityRQs.entrySet().iterator().next().getValue();
			WrappedSAMLAssertion wa = this.getAssertionForHcID(communityAssertions, trans, items.get(0).hcID());
			RetrieveResponse rsp = wa == null ? null : this.retrieveFromOneCommunity(wa, trans,
					trans.stl(), 
					items);
			// A missing assertion leaves rsp null, and a failed call returns a RetrieveResponse
			// with error set. Both end the handler stack with its error condition, after
			// getAssertionForHcID or retrieveFromOneCommunity has recorded the cause as a partial
			// exception.
			if(rsp==null || rsp.error!=null){
				trans.stl().notice("did only retrieve from one community and did not receive any result - return registry error response");
				trans.data().soapRspMessage(null); //use error handler to build error expression
				return trans.transaction().handlerStack().errorTerminationCondition();
				
			}
			else{
				// On success the community's body root and attachments become the response
				// unchanged, and both exception flags are set on the transaction.
				trans.data().createSetSoapRsp(rsp.parser.getBodyRootElem(), trans.stl(),rsp.attachments);
				trans.exceptionsHandled(true);
				trans.partialExceptionsHandled(true);
				return HandlerTerminationCondition.CONTINUE;
			}
		}
		
		// Zero or several communities take the parallel path, which ends with CONTINUE whenever it
		// returns normally.
		retrieveFromCommunitiesThreaded(communityRQs, communityAssertions, trans);
		return HandlerTerminationCondition.CONTINUE;
	}
	
	
	
	private void retrieveFromCommunitiesThreaded(Map<String, List<XdsRetrieveItem>> communityRQs,
			List<WrappedSAMLAssertion> communityAssertions,
			final XdsTransactionInstance trans
			)throws SException{
		// The container is given maxThreads from classLoaded, the configured pool's executor and
		// the transaction log cast to STLGenUtils.
		MultiRunnableContainer<Object, RetrieveResponse> threadContainer = new MultiRunnableContainer("XcaRetrieve",maxThreads, (STLGenUtils) trans.stl(), threadPool.getPool());
		
		trans.stl().info("having '"+communityRQs.size()+"' communities to retrieve documents");
		for(Iterator<Map.Entry<String, List<XdsRetrieveItem>>> it = communityRQs.entrySet().iterator();it.hasNext();){
			final Map.Entry<String, List<XdsRetrieveItem>> entry = it.next();
			final String hcid = entry.getValue().get(0).hcID();
			final WrappedSAMLAssertion wa = this.getAssertionForHcID(communityAssertions, trans, hcid);
			// A community without a matching assertion is skipped here; getAssertionForHcID has
			// already added its partial exception, so it contributes nothing to the merged
			// response.
			if(wa==null){
				trans.stl().notice("received NO treatment assertion for community :"+hcid);
				continue;
			}
			// Each runnable logs to its own child log keyed by the assertion ID, and that log is
			// committed in the finally block even when the call throws.
			final QuareTec stlThread = trans.stl().stlForThread("Xca4",wa.assertionID());
			threadContainer.add(new BaseMultiRunnable<Object, RetrieveResponse>(hcid,null,stlThread) {
				public RetrieveResponse exec(Object e) throws Throwable {
					try{
						synchronized (communityAssertions) {//serializes the first access to the assertion element across the threads
							wa.assertionElement();
						}
						// entry and wa are final captures of this loop iteration, so each runnable
						// works only on its own community's items and assertion.
						return retrieveFromOneCommunity(wa, trans,stlThread,entry.getValue());
					}
					finally{
						stlThread.commit();
					}
				}
			});
		
		}
		
		try {
			// Blocks until the added runnables are done; failures of single runnables are read
			// back one by one below through getError.
			threadContainer.waitForAll();
		} catch (Throwable e) {
			throw new SException(SExceptionInfoSTS.UnableToPerformThreadedProcessing, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		
		// Opens a log part for the merge, which stopActPart closes after the response is set.
		trans.stl().startPart(this.getClass(), "createCollectedResponse");
		Document doc;
		try {
			// A fresh namespaced root collects the response items of all communities, and the
			// builder later adds the registry status and errors to it.
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation()
					.createDocument("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetResponse", null);
		} catch (Exception e2) {
			throw new SException(SExceptionInfo.UnexpectedError, e2.getMessage(), handler().buildCfgHierarchyInfo(), e2);
		}
		
		XdsRepositoryResponseBuilder builder = new XdsRepositoryResponseBuilder();
		
		List<SoapAttachment> listAttachs = new ArrayList<SoapAttachment>();
		for(Iterator iterator = threadContainer.iterator();iterator.hasNext();){
			BaseMultiRunnable<Object, RetrieveResponse> th = (BaseMultiRunnable<Object, RetrieveResponse>) iterator.next();
			// A runnable that threw has no result. SExceptions are recorded as they are and
			// anything else is wrapped, so every such failure becomes a partial exception.
			if(th.getError()!=null){
				trans.stl().notice("retrieve from community - "+th.getThName()+" failed with error - "+th.getError().getMessage());
				if(th.getError() instanceof SException){
					trans.addPartialException((SException)th.getError());
				}
				else{
					trans.addPartialException(new SException(SExceptionInfoXDS.UnexpectedErrorWhilePerformingXCARetrieve,th.getError().getMessage(),handler().buildCfgHierarchyInfo(),th.getError()));
				}
			}
			else{
				// A returned error was already recorded as a partial exception inside
				// retrieveFromOneCommunity, so here it is only logged.
				if(th.getRsp().error!=null){
					trans.stl().notice("query to community - "+th.getThName()+" failed with error - "+th.getRsp().error.toString());
				}
				else{
					// Marks on the builder that at least one community succeeded before its
					// registry response is merged.
					builder.hasSuccess();
					if(trans.stl().shouldLog().debug()){
						trans.stl().debug("Result for community - "+th.getThName()+" - "+th.getRsp().parser.status().toString());
					}
					for(XdsRetrieveItemRsp item: th.getRsp().parser.items()){
						// importNode with deep=true copies each item subtree into the merged
						// document, since DOM nodes cannot be appended to a different document
						// directly.
						doc.getDocumentElement().appendChild(doc.importNode(item.xmlRef(), true));
					}
					builder.addRegistryResponse(doc.getDocumentElement(),th.getRsp().parser.getBodyRootElem(),trans.stl());
					
					// Attachments of all successful communities are gathered for the one combined
					// response.
					listAttachs.addAll(th.getRsp().attachments);
				}
			}
		}
		
		// Called with the transaction only after every partial exception above has been added.
		builder.addRegistryErrorList(doc.getDocumentElement(), trans);
		trans.exceptionsHandled(true);
		trans.partialExceptionsHandled(true);
		
		trans.data().createSetSoapRsp(doc.getDocumentElement(), trans.stl(), listAttachs);
		trans.stl().stopActPart();
		
	}
	
	private WrappedSAMLAssertion getAssertionForHcID(List<WrappedSAMLAssertion> communityAssertions,XdsTransactionInstance trans,String hcid)throws SException{
		for(WrappedSAMLAssertion wa: communityAssertions){
			if(SAMLAssertionReader.BES_RSP_COMMUNITY_ID.read(wa, true).equals(hcid)){
				return wa;
			}
		}
		// A missing match is not thrown. The denial is wrapped, recorded on the transaction and
		// null is returned, so callers skip that community and carry on.
		SException ce = new InternalExternalException(new SException(SExceptionInfoXDS.NoTreatmentAssertionReceivedForHCID,hcid,handler().buildCfgHierarchyInfo()),SExceptionInfoXDS.DocumentRetrieveDenied);
		trans.addPartialException(ce,trans.stl());//adds the partial exception to trans and logs it
		return null;
		
	}
	
	
	private RetrieveResponse retrieveFromOneCommunity(WrappedSAMLAssertion wa,XdsTransactionInstance trans,QuareTec stl4Thread,List<XdsRetrieveItem>items) throws SException{
		// The target endpoint is resolved through the assertion, so each community is called at
		// the URL its own assertion carries.
		String url = wa.valuesResolverValueNN("CommunityEndpoint", trans.data());
		String rspCommunityID = (String) SAMLAssertionReader.BES_RSP_COMMUNITY_ID.read(wa, true);
		String rspCommunityName = (String) SAMLAssertionReader.BES_RSP_COMMUNITY_NAME.read(wa, false);
		stl4Thread.info("URL from community RSTR is :"+url+", having '"+items.size()+"' documents to retrieve from community :"+rspCommunityID+" - "+rspCommunityName);
		// The assertion must belong to the items' community. This check sits before the try, so a
		// mismatch propagates without audit or partial exception, and in the parallel path it
		// surfaces as the runnable's error.
		if(!rspCommunityID.equals(items.get(0).hcID()))
			throw new SException(SExceptionInfoXDS.MissmatchOfHcIdOfRetrieveItemAndTreatmentAssertion,"assertion :"+rspCommunityID+", DocumentItem :"+items.get(0).hcID(),handler().buildCfgHierarchyInfo());
		
		// usedWSE is chosen before the try because the finally block audits with it.
		WSE usedWSE = trans.wse4Url(url, trans.stl(), clientWse());
		List<SException> errors = new ArrayList<SException>();
		SOAPMessage soapRq = null;
		SOAPMessage soapRsp = null;
		
		Element assertion = wa.assertionElement();
		SusiSoapClient soapClient;
		try {
			Document doc;
			try {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation()
						.createDocument("urn:ihe:iti:xds-b:2007", "RetrieveDocumentSetRequest", null);
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
			for(XdsRetrieveItem item: items){
				Node newN = doc.importNode(item.xmlRef(), true);
				doc.getDocumentElement().appendChild(newN);
			}

			// The assertion element is handed to a client created for this call only; if sending
			// throws, soapRq and soapRsp stay null for the audit.
			soapClient = new SusiSoapClient(usedWSE,new Element[]{assertion},stl4Thread,trans.data());
			soapRsp = soapClient.processSoapMultipart(doc.getDocumentElement(), "urn:ihe:iti:2007:CrossGatewayRetrieve",new ArrayList<SoapAttachment>()).soap();
			soapRq = soapClient.lastRq();
			
			trans.checkMultipartVsSimpleSoap(soapRsp);
			
			Element body = null;
			try {
				body = soapRsp.getSOAPBody();
			} catch (SOAPException e) {
				throw new SException(SExceptionInfoXDS.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
			RetrieveResponse rsp = new RetrieveResponse(new XdsRetrieveRspParser(body,trans.stl()),trans.data().soapAttachements(soapRsp,trans.stl()));
			// Registry errors from the community are kept for the audit and also copied to the
			// transaction, even though the call itself counts as a success.
			errors = rsp.parser.status().registryErrors();
			XdsHandler.addReceivedErrorsToTransaction(rsp.parser.status(), trans);
			
			return rsp;
		}
		catch(SException e){
			stl4Thread.warn("XCA retrieve from community '"+rspCommunityID+" - "+rspCommunityName+"', "
					+"WSE '"+url+"' failed with error :"+e.getMessage());
			e.suppressErrorCallBack(true);
			// A failure to process the SOAP request is recorded as an unavailable community naming
			// its ID, name and URL, while other SExceptions are recorded unchanged. The original
			// exception goes to the audit in both cases.
			if(e.getInfo().getCode().equals(SExceptionInfoSoap.UnableToProcessSoapRq.getCode())){
				e.log(stl4Thread);
				SException ce = new SException(SExceptionInfoXDS.IHE_XDSUnavailableCommunity,rspCommunityID+" '"+rspCommunityName+"'"+" "+url,handler().buildCfgHierarchyInfo());
				ce.suppressErrorCallBack(true);
				trans.addPartialException(ce,stl4Thread);
				errors.add(e);
			}
			else{
				trans.addPartialException(e,stl4Thread);
				errors.add(e);
			}
			return new RetrieveResponse(e);
		}finally{
			// Runs on success and on a caught SException alike, so each attempted community gets
			// one responding audit; the last argument is an empty list.
			this.sendRespondingAudit(trans, usedWSE, wa, stl4Thread, soapRq, soapRsp, errors,new ArrayList<SException>());
		}
	}
	
	
	/**
	 * Holds either a parsed response with its attachments, or an error with an empty attachment
	 * list; callers test error to tell the two apart.
	 */
	static final class RetrieveResponse{
		private XdsRetrieveRspParser parser=null;
		private SException error=null;
		private List<SoapAttachment>attachments=null;
		
		public RetrieveResponse(SException error){
			this.error=error;
			this.attachments=new ArrayList<SoapAttachment>();
		}
		
		public RetrieveResponse(XdsRetrieveRspParser parser,List<SoapAttachment> attachments)throws SException{
			this.parser=parser;
			this.attachments=attachments;
		}
		
	}

}
