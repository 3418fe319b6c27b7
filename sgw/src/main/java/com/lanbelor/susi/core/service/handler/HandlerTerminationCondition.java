package com.lanbelor.susi.core.service.handler;

/** what the transaction does after a handler (or the error handling) returned */
public enum HandlerTerminationCondition {
	/** run the next handler */
	CONTINUE,
	/** run no further handler: error handling (if there are exceptions), then the FINALIZE phase */
	STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE,
	/** the error handling has created the response */
	ERROR_HANDLING_DONE;
}
