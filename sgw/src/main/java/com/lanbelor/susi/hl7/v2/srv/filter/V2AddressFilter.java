/*
 * Accepts or rejects a transaction by matching the request's remote address against the configured
 * filter value as a Java regular expression. Transaction data that is not a V2TransactionData
 * makes filter throw; otherwise it returns true on a match and logs either outcome at debug level.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

public class V2AddressFilter extends SusiBaseInstanceFilter{
	private static final long serialVersionUID = 1L;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/**<pre>
	 * filter the network-address
	 * the remote address of the request is matched against the filter value as regular expression
	 * return result - true or false
	 * 
	 * </pre> 
	 */
	@Override
	public boolean filter(SusiTransactionData data,SusiFilterObject filterObj, STL stl) throws CodeSystemException {
		// The finally block closes this log part on every exit, including the thrown exception.
		stl.startPart(getClass(), "filterData");
		try{
			if (!(data instanceof V2TransactionData))
				throw new CodeSystemException("Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"+data.getClass().getName());
			V2TransactionData message = (V2TransactionData)data;
			if (message.rqRemoteAddress().matches(getValue())){
				if (stl.shouldLog().debug())
					stl.debug(buildCfgHierarchyInfo()+" ("+message.rqRemoteAddress()+") matched filter value :"+getValue());
				return true;
			}
			if (stl.shouldLog().debug())
				stl.debug(buildCfgHierarchyInfo()+" ("+message.rqRemoteAddress()+") did NOT matche filter value :"+getValue());
			return false;
		}finally{
			stl.stopActPart();
		}
	}
}
