package com.lanbelor.susi.hl7.v2.srv.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**
 * An HL7 v2 transaction of a V2Server or V2Service: its filters select it for a received message,
 * its handlers run on a V2TransactionInstance.
 */
public class V2Transaction extends SusiTransaction {

	private static final long serialVersionUID = 1L;

	@Override
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		return new V2TransactionInstance(data, transaction, stl, service);
	}
}
