package com.melvitro.dto.susi;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.melvitro.dto.db.DtoConnect;

/**
 * Ends the DB transaction of a connection when the SUSI transaction ends (FINALIZE): commit when the
 * transaction has no exceptions, else rollback; then the connection is closed.
 */
public class DBCommitRollbackHandler extends ManualHandlerExecutionCallBack<SusiTransactionInstance> {

	private final DtoConnect connect;

	public DBCommitRollbackHandler(DtoConnect connect) {
		this.connect = connect;
	}

	/** adds this handler to the FINALIZE phase of the transaction */
	public void addCommitRollbackCallBack(SusiTransactionInstanceImpl trans) {
		trans.addAdditionalCallBack(this, SoapReceivingHandlerStack.FINALIZE);
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		try {
			if (trans.hasExceptions()) {
				trans.stl().debug("transaction has exceptions - rollback DB transaction");
				connect.rollback();
			} else {
				trans.stl().debug("commit DB transaction");
				connect.commit();
			}
		} finally {
			connect.close();
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
