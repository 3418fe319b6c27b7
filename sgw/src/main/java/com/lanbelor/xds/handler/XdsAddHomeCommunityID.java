/*
 * Writes the home community ID into a query or retrieve response during the response phase, and
 * checks that any value already present agrees with it. The ID comes from the homeCommunityID
 * handler attribute, or from the local community when that attribute is absent. Query responses
 * get it as an attribute on every document, submission set, folder and association, and saving of
 * the changed response is forced. Retrieve responses get a HomeCommunityId element in each item
 * that lacks one. A differing existing value throws WrongHcIDReceived, and other actions are
 * rejected.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * in the case of a response to a query transaction the homeCommunityID
 * must be equal for all subsequent elements,
 * if the homeCommunityID attribute is not set it is set here
 */
public final class XdsAddHomeCommunityID extends XdsHandler{

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans)throws SException{
		trans.stl().info("add home communityID for action :"+trans.data().soapActionRqStr());
		// In the request phase nothing is changed; the handler logs critically and lets the stack
		// continue.
		if(!trans.isResponsePhase()){
			trans.stl().critical("you are using the 'XdsAddHomeCommunityID' handler in a request phase for a query transaction - use the handler in the response phase - do not execute handler");
			return HandlerTerminationCondition.CONTINUE;
		}
		String hcID = this.handler().getAttrVal("homeCommunityID", null);
		
		if(hcID==null){
			trans.stl().trace("homeCommunityID from handler config is nul - use configured local community to get hcID");
			hcID = this.localCommunityNN().communityID();
		}
		else{
			trans.stl().trace("homeCommunityID from handler config is NOT null - do not use configured local community to get hcID");
		}
		
		if(trans.isQueryAction()){
			trans.stl().debug("start to add home communityID for query action :"+trans.data().soapActionRqStr()+" ("+trans.queryRequestParser().getQueryRq().getStoredQueryName()+")");
			XdsQueryRspParser parser = trans.queryResponseParser();
			boolean logDebug=trans.stl().shouldLog().debug();
			if(logDebug)
				trans.stl().debug("add home community ID '"+hcID+"' to documents, submissionSets, folders and assocs ");
			addHome(parser.getDocs(),hcID,trans.stl());
			addHome(parser.getSubSets(),hcID,trans.stl());
			addHome(parser.getFodlers(),hcID,trans.stl());
			addHome(parser.getAssocs(),hcID,trans.stl());
			trans.stl().trace("set forceRspSaveChanges flag");
			// Set only on the query path; the retrieve path edits the item elements without
			// raising this flag.
			trans.data().forceRspSaveChanges(true);
		}
		else if(trans.isRetrieveAction()){
			XdsRetrieveRspParser parser = trans.retrieveResponseParser();
			List<XdsRetrieveItemRsp> items = parser.items();
			for(XdsRetrieveItemRsp item:items){
				// An item carrying a different ID throws at that item, and earlier items keep the
				// element already inserted into them.
				if(item.hcID()==null){
					// The element is created in the item's own document so it can be inserted
					// directly, placed before the repository unique ID element.
					Element hcid = item.xmlRef().getOwnerDocument().createElementNS("urn:ihe:iti:xds-b:2007", "HomeCommunityId");
					if(trans.stl().shouldLog().debug())
						trans.stl().debug("add home community ID '"+hcID+"' to XdsRetrieveItemRsp :"+item.docUid());
					hcid.setTextContent(hcID);
					item.xmlRef().insertBefore(hcid, item.repoUidXmlRef()); 
				}
				else if(!item.hcID().equals(hcID))
					throw new SException(SExceptionInfoXDS.WrongHcIDReceived, "is :"+item.hcID()+", should be :"+hcID, this.handler().buildCfgHierarchyInfo());
			}
		}
		else{
			throw new SException(SExceptionInfoXDS.UnsupportedAction,"XdsAddHomeCommunityID handler - action is:"+trans.data().soapActionRqStr(),this.handler().buildCfgHierarchyInfo());
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Each object's home attribute is checked, then overwritten. An absent attribute, which DOM
	 * getAttribute reports as an empty string, is simply set, and a matching one is rewritten with
	 * the same value.
	 */
	private void addHome(XdsContainerBase<?> xContainer,String hcID,STL stl)throws SException{
		for(Iterator iterator = xContainer.iterator();iterator.hasNext();){
			XdsObjBase obj = (XdsObjBase) iterator.next();
			String orgHcId = obj.getXmlRef().getAttribute(XdsObjBase.T_Home.getId());
			if(orgHcId!=null && orgHcId.length()>0 && !orgHcId.equals(hcID))
				throw new SException(SExceptionInfoXDS.WrongHcIDReceived,"is :"+orgHcId+","+" should be :"+hcID,this.handler().buildCfgHierarchyInfo());
			obj.getXmlRef().setAttribute(XdsObjBase.T_Home.getId(), hcID);
		}
	}
		
}
