package com.lanbelor.susi.core.service.handler.stack;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;

/**<pre>
 * the handlers of a transaction per phase, in configured order:
 *  REQUEST   the handler chain run for a received message
 *  FINALIZE  run at the end of every transaction (also after errors); errors there are only logged
 * </pre>
 */
public class SoapReceivingHandlerStack {

	public enum Phase { REQUEST, FINALIZE }

	public static final Phase REQUEST = Phase.REQUEST;
	public static final Phase FINALIZE = Phase.FINALIZE;

	private final List<SusiHandler> request = new ArrayList<SusiHandler>();
	private final List<SusiHandler> finalize = new ArrayList<SusiHandler>();

	public void add(SusiHandler handler, Phase phase) {
		handlers(phase).add(handler);
	}

	public List<SusiHandler> handlers(Phase phase) {
		return phase == Phase.FINALIZE ? finalize : request;
	}

	/** what a handler returns to stop its phase and go to the error handling */
	public HandlerTerminationCondition errorTerminationCondition() {
		return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
	}
}
