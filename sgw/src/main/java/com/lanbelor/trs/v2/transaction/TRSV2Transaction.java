/*
 * Supplies the instance factory for TRS V2 transactions, so each run gets a
 * TRSV2TransactionInstance that its handlers can use for the shared DB access and the TRS service.
 */
package com.lanbelor.trs.v2.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;
import com.lanbelor.translog.log.msg.STL;

/** a V2Transaction of a TRSV2Service: its handlers (TRS contact handlers) run on a TRSV2TransactionInstance */
public class TRSV2Transaction extends V2Transaction {

	private static final long serialVersionUID = 1L;

	@Override
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		// The argument order differs: the instance constructor takes the transaction before stl
		// and the service last.
		return new TRSV2TransactionInstance(data, transaction, stl, service);
	}
}
