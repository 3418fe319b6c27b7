/*
 * Accepts or rejects a transaction by searching the raw request message bytes for the bytes of the
 * configured filter value. Input that is not a V2TransactionData raises a CodeSystemException.
 * Otherwise filter returns true when the value occurs anywhere in the message, logs the outcome at
 * debug level and closes its log part in the finally block.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.bytes.Bytes;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

public class V2ByteFilter extends SusiBaseInstanceFilter{
	private static final long serialVersionUID = 1L;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}
	
	/**<pre>
	 * filter the raw message bytes
	 * matches if the bytes of the filter value are contained in the request message
	 * return result - true or false
	 * 
	 * </pre> 
	 */
	@Override
	public boolean filter(SusiTransactionData data,SusiFilterObject filterObj, STL stl) throws CodeSystemException {
		stl.startPart(getClass(), "filterData");
		try{
			if (!(data instanceof V2TransactionData))
				throw new CodeSystemException("Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"+data.getClass().getName());

			V2TransactionData message = (V2TransactionData)data;
			byte[] bytes  = message.rqMsgBytes();
			// The search covers offset 0 up to the full message length, and -1 counts as not
			// found. The value is turned into bytes with the platform default charset, so a filter
			// value of MSH matches any message that holds those three bytes.
			if (Bytes.indexOfKPM(bytes, getValue().getBytes(), 0, bytes.length)!=-1){
				if (stl.shouldLog().debug())
					stl.debug(buildCfgHierarchyInfo()+" matched filter value :"+getValue());
				return true;
			}
			if (stl.shouldLog().debug())
				stl.debug(buildCfgHierarchyInfo()+" did NOT matche filter value :"+getValue());
			return false;
		}finally{
			stl.stopActPart();
		}
	}
}
