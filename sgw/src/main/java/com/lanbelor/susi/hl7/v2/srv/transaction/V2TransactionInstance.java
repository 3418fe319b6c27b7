/*
 * Narrows a generic Susi transaction instance to HL7 v2 types by casting the data and service
 * objects that the base class holds.
 */
package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;

public class V2TransactionInstance extends SusiTransactionInstanceImpl {

	public V2TransactionInstance(SusiTransactionData tData, SusiTransaction transaction, STL stl, SusiService service) throws SException {
		super(tData, transaction, stl, service);
	}
	
	public V2TransactionData data() {
		return (V2TransactionData)super.data();
	}
	
	public V2Service service() {
		return (V2Service)super.service();
	}
	
	/**
	 * Unlike service(), this reaches the server through the netty handler stored in the
	 * transaction data, so it depends on that data rather than on the service passed to the
	 * constructor.
	 */
	public V2Service server() {
		return data().nettyBaseHandler().server();
	}

}
