/*
 * Adds an ELGA reference ID to the referenceIdList slot of each submitted document during the
 * request phase of a submit. classLoaded must run first, since it loads the identifier type from
 * the refIdIdentifierType code object and the checkExistingId flag. For each document, execute
 * either builds a missing value from the document's unique ID, an assigning authority and the
 * local community ID, or, when a value of that type exists and checking is on, requires it to have
 * six caret-separated components. Non-submit actions are rejected with an exception, while a
 * response phase only logs and continues.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public final class XdsAddElgaRefIdList extends XdsHandler{

	/**
	 * Type code used to find an existing value, and written as the fifth component of a generated
	 * one.
	 */
	private String identifierType = null;
	
	/**
	 * When false, existing values of the type are accepted without any format check.
	 */
	private boolean checkExistingId = true;
	
	public void classLoaded() throws CodeSystemException{
		super.classLoaded();
		CodeObject cob = handler().filter().resolveHierarchical("refIdIdentifierType");
		if(cob==null)
			throw new CodeSystemException("NO refIdIdentifierType found for :"+handler().buildCfgHierarchyInfo());
		this.identifierType = cob.getValue();
		this.checkExistingId = handler().getAttrValBool("checkExistingId", true);
		
	}
	
	
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans)throws SException{
		if(trans.isSubmitAction()){
			if(!trans.isRequestPhase()){
				trans.stl().critical("you are using the 'XdsAddElgaRefIdList' handler in a response phase for a submit transaction - use the handler in the request phase - do not execute handler");
				return HandlerTerminationCondition.CONTINUE;
			}
			if(trans.stl().shouldLog().debug())
				trans.stl().debug("start to add XDS referenceIdList for action :"+trans.data().soapActionRqStr()+", identifierType is :"+identifierType);
			XdsSubmitRqParser parser = trans.submitRequestParser();
			String hcId = this.localCommunityNN().communityID();
			
			for(XdsDoc doc:parser.getDocs()){
				String refIDValue = doc.getRefIdListValue(this.identifierType, false, trans.stl());
				// A null result means the document has no value of this type, so one is generated.
				if(refIDValue==null){
					addReferenceIdListValue(trans, parser, doc, hcId);
				}
				else if(this.checkExistingId){
					if(trans.stl().shouldLog().trace())
						trans.stl().trace("referenceIdList value '"+refIDValue+"' with correct type found in document :"+doc.getId());
					String[] comps =refIDValue.split("\\^");
					// The split uses an escaped caret because ^ is a regex anchor. A generated
					// value such as 99^^^&1.2&ISO^T^&1.2.3&ISO splits into exactly six parts, two
					// of them empty.
					if(comps.length!=6)
						throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue,"need exact 6 components - id received '"+refIDValue+"'",handler().buildCfgHierarchyInfo());
				}
            }
		}
		else{
			throw new SException(SExceptionInfoXDS.UnsupportedAction,"XdsAddElgaRefIdList handler only supports submitActions - action is:"+trans.data().soapActionRqStr());
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	
	
	private void addReferenceIdListValue(XdsTransactionInstance trans,
			XdsSubmitRqParser parser,XdsDoc doc,String hcId)throws SException{
		
		//create referenceIDlist:
		String hcIDReplacer = handler().getAttrVal("hcIDReplacer", "urn:oid:");
		// replaceFirst treats hcIDReplacer as a regex; with the default urn:oid:, a community ID
		// urn:oid:1.2.3 becomes 1.2.3.
		String usedHCID =hcId.replaceFirst(hcIDReplacer, "");
		
		trans.stl().debug("referenceIdList value with type '"+identifierType+"' not found - add the Slot value now for HCID :"+usedHCID);
		
		//get uniqueid from document - if uniqueID value is of format:
		///xxxxx : use xxxxx as uid
		///aaaa^xxxxx : use aaaa as assigningAuthority and xxxxx as uid
		//without assigningAuthority the one of the source patient ID is used
		String assigningAuthorityUsed=null;
		String uidUsed=null;
		String uniqueID = XdsDoc.T_UniqueID.read(doc, true).value();
		// For example, 1.2^99 gives assigning authority 1.2 and uid 99, while 99 alone leaves the
		// authority to the patient ID below; three or more parts are rejected.
		String[] uidSplit = uniqueID.split("\\^");
		if(uidSplit.length==1){
			//no assigning authority given in uuid value - use patient id scheme
			uidUsed=uniqueID;
			trans.stl().debug("found uniqueID with one component - use uniqueIdUsed :"+uniqueID);
		}
		else if(uidSplit.length==2){
			assigningAuthorityUsed=uidSplit[0];
			uidUsed=uidSplit[1];
			trans.stl().debug("found uniqueID with two components - use assigningAuthorityUsed :"+assigningAuthorityUsed+", uniqueIdUsed :"+uniqueID);
		}
		else{
			throw new SException(SExceptionInfoXDS.NoValidELGADocRefIdValue,"uniqueID with more than two components '"+uniqueID+"'",handler().buildCfgHierarchyInfo());
		}
		
		if(assigningAuthorityUsed==null){
			trans.stl().debug("assigningAuthority from uniqueID is null - use source patient ID assigningAuthority");
			// The source patient ID is parsed and its domain is used as the authority; any failure
			// while reading or parsing it becomes a NOValidCXPatID SException.
			try{
				String sourcePatID= parser.getSourcePatientID();
				PatIdImpl id = new PatIdImpl(sourcePatID);
				assigningAuthorityUsed = id.getDomain();
			}
			catch(Exception e){
				throw new SException(SExceptionInfoHl7V3Client.NOValidCXPatID,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
			}
		}
		
		// Example: uid 99, authority 1.2, type T and HCID 1.2.3 give 99^^^&1.2&ISO^T^&1.2.3&ISO,
		// which passes the six-component check above.
		String refId = uidUsed+"^^^&"+assigningAuthorityUsed+"&ISO^"+this.identifierType+"^&"+usedHCID+"&ISO";
		
		trans.stl().info("add referenceIdList slot value '"+refId+"'");
		doc.addSlotValue(XdsDoc.T_RefIdList, refId, trans.stl());
		// After the value is added, the document's cached tag entry for the slot and its slot
		// cache are cleared, since they still hold the state from before the addition.
		doc.getTagMap().remove(XdsDoc.T_RefIdList.getId());
		doc.getSlots_cache().clear();
		
	}
		
}
