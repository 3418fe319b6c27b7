package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.susi.core.SusiCOBFilter;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

/**<pre>
 * one configured handler step of a transaction; attribute "class" names the handler class
 * (a {@link SusiHandlerExecutionCallBack}), which is loaded once and configured by this object.
 * </pre>
 */
public class SusiHandler extends CI {

	private static final long serialVersionUID = 1L;

	private transient SusiHandlerExecutionCallBack<SusiTransactionInstance> callBack;
	private transient SusiCOBFilter filter;

	public SusiCOBFilter filter() {
		if (filter == null) filter = new SusiCOBFilter(this);
		return filter;
	}

	/** the configured handler class name */
	public String executionClass() {
		return getAttrVal("class");
	}

	public CodeObject parentObject() {
		return getParent();
	}

	/** the one instance of the handler class (loaded, given this object and classLoaded() on first use) */
	@SuppressWarnings("unchecked")
	public synchronized SusiHandlerExecutionCallBack<SusiTransactionInstance> getSingletonExecutionClass() throws CodeSystemException {
		if (callBack == null) {
			String className = getAttrValNotNull("class");
			SusiHandlerExecutionCallBack<SusiTransactionInstance> cb;
			try {
				cb = (SusiHandlerExecutionCallBack<SusiTransactionInstance>) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new CodeSystemException("unable to load handler class '" + className + "' of " + buildCfgHierarchyInfo() + " :" + e, e);
			}
			cb.object(this);
			cb.classLoaded();
			callBack = cb;
		}
		return callBack;
	}
}
