/*
 * Resolves the patient identifiers of a V2 request message into strings. When there is exactly one
 * entry it is taken as is. When there are more, the first entry whose domain passes the
 * domainFilter regex, or else the domainList, is chosen, and finding none is an error. The domain
 * is mapped through mapValue, then usedTag decides between the bare ID, the mapped domain and a CX
 * string. The fields are loaded by afterInitCS, which must run before any resolve call.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoVeldaVio;
import com.lanbelor.exception.info.SExceptionInfoMelsaTix;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIDCX;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class V2PIDResolver extends ValueResolverBase<Object> {
	
	private static final long serialVersionUID = 1L;

	private String domainFilter = null;
	private CodeObject domainList = null;
	private String usedTag = null;
	
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The code item named domainList is consulted only when no code property of that name is
		// found.
		domainList = getCP("domainList");
		if(domainList==null) domainList = getCI("domainList");
		domainFilter = getAttrVal("domainFilter", null);
		usedTag = getAttrVal("usedTag", null);
	}
	

	public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		PatIDList pids = v2Data.rqMsgPIDs();
		PatID id = null;
		// With no entries, null is returned and the mandatory check is skipped.
		if(pids.size()==0){
			return null;
		} else if(pids.size()==1){
			id = pids.get(0);
		} else {
			// check filters
			String usedFilter = "NOFilter";
			if(domainFilter!=null) {
				usedFilter = "domainFilter";
				//search for first matching
				for(PatID i:pids){
					// The regex must cover the entire domain, so DEPT[0-9] matches DEPT7 but not
					// DEPT7X.
					if(i.getDomain().matches(domainFilter)){ id= i; break;}
				}
			} else if(domainList!=null) {
				usedFilter = "domainList";
				//search for domain in device domainlist
				for(PatID i:pids){
					
					// A code object that validates values applies its own check; any other must
					// hold the domain as an existing code item.
					if(domainList instanceof ValueValidator){
						if(((ValueValidator)domainList).validate(i.getDomain(), stl, false)){ id= i; break;}
					} else {
						try {
							if(domainList.ciExists(i.getDomain())){ id= i; break;}
						} catch (CodeSystemException e) {
							throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), buildCfgHierarchyInfo(), e);
						}	
					}
				}
			}
			
			// Thrown when no entry matched, and also when several entries exist but no filter is
			// set, which is reported as NOFilter.
			if(id==null) throw new SException(SExceptionInfoMelsaTix.UnableToResolveUniquePIDWithDomain, "usedFilter is :"+usedFilter, buildCfgHierarchyInfo());
		}
		
		if(id==null) return null;
		String value;
		try {
			value = getStringValue(id, stl);
		} catch(Exception e){
			throw new SException(SExceptionInfoVeldaVio.UnableToReadDataFromMessage, e.getMessage(), buildCfgHierarchyInfo(), e);	
		}
			
		return checkMandatory(value);
	}
	
	private String getStringValue(PatID id, STL stl) throws Exception{
		String mappedDomain = mapValue(id.getDomain(), stl);
		if(usedTag!=null) {
			// Case is ignored here. An unrecognised usedTag throws, and the calling method turns
			// that into an SException.
			if(usedTag.equalsIgnoreCase("id")) return id.getID();
			if(usedTag.equalsIgnoreCase("domain")) return mappedDomain;
			throw new Exception("unknown usedTag :"+usedTag);
		} else {
			// The original CX string is kept if mapping left the domain alone. Otherwise a new
			// identifier carrying the mapped domain and the other CX fields is built, and that
			// requires a PatIDCX.
			if(id.getDomain().equals(mappedDomain)) return id.getXdsCX();
			else  return new PatIdImpl(id.getID(), mappedDomain, ((PatIDCX)id).getAssigningAuthorityType(), ((PatIDCX)id).getNameSpace(), ((PatIDCX)id).getPatIDType()).getXdsCX();
		}
	}


	/**
	 * Every entry is included with no filter applied, and any single failure stops the whole list.
	 */
	public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		List<String> ids = new ArrayList<String>();
		for(PatID id:v2Data.rqMsgPIDs()) {
			try {
				ids.add(checkMandatory(getStringValue(id, stl)));
			} catch(Exception e){
				throw new SException(SExceptionInfo.NOValidCXPatID, e.getMessage(),  buildCfgHierarchyInfo(), e);	
			}
		}
		return ids;
	}

	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.HL7V2;
	}


	
}
