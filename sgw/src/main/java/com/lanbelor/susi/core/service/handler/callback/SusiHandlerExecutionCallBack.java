package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**<pre>
 * base of every handler class: one instance per configured handler ({@link SusiHandler}), shared by all transactions.
 * object(handler) sets the configuring object, then classLoaded() reads the configuration.
 * </pre>
 */
public abstract class SusiHandlerExecutionCallBack<T extends SusiTransactionInstance> implements SusiExecutionCallBack<T> {

	private CodeObject object;

	/** sets the configuring object (the handler) */
	public void object(CodeObject object) {
		this.object = object;
	}

	public CodeObject object() {
		return object;
	}

	/** the configuring handler */
	public SusiHandler handler() {
		return (SusiHandler) object;
	}

	/** called once after object(...): read the configuration here */
	public void classLoaded() throws CodeSystemException {
	}

	@Override
	public abstract HandlerTerminationCondition execute(T trans) throws SException;

	/** the key of the configuring object, else the class name */
	public String getName() {
		return object != null ? object.getKey() : getClass().getSimpleName();
	}
}
