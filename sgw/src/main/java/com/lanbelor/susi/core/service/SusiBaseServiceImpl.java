package com.lanbelor.susi.core.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.SusiCOBFilter;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFac;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.translog.log.obj.STLType;

/**<pre>
 * base of the services:
 *  start(stl)/stop(stl)  serviceStart/serviceStop of this service, then of its child services (stop: children first)
 *  process(data, stl)    selects the one child transaction (or child service) whose filters match the data,
 *                        creates its instance and runs it
 *  handleExceptions      default: throws the first exception (the caller turns it into the error response);
 *                        partial exceptions are only logged
 * attributes: type (log type, default Backend), device (default local host name), actor (default key), wrkDir (default "wrk")
 * </pre>
 */
public abstract class SusiBaseServiceImpl extends CI implements SusiService {

	private static final long serialVersionUID = 1L;

	/** creates the transaction logs of this service */
	protected transient STLFac logFac;
	private transient SusiCOBFilter filter;
	private transient boolean started;

	public static class StatusAliveRsp {
		private final String service;
		private final boolean alive;

		public StatusAliveRsp(String service, boolean alive) {
			this.service = service;
			this.alive = alive;
		}

		@Override
		public String toString() {
			return service + (alive ? " is alive" : " is NOT started");
		}
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		logFac = new STLFac(getAttrVal("type", STLType.Backend.name()), getAttrVal("device", STLHost.localHostName()), getAttrVal("actor", getKey()));
	}

	public SusiCOBFilter filter() {
		if (filter == null) filter = new SusiCOBFilter(this);
		return filter;
	}

	public STLFac logFac() {
		return logFac;
	}

	protected void serviceStart(STL stl) throws Throwable {
	}

	protected void serviceStop(STL stl) throws Throwable {
	}

	@Override
	public synchronized void start(STL stl) throws SException {
		stl.info("start service " + buildCfgHierarchyInfo());
		try {
			serviceStart(stl);
		} catch (SException e) {
			throw e;
		} catch (Throwable t) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to start service :" + t, buildCfgHierarchyInfo(), t);
		}
		started = true;
		for (SusiService s : childServices())
			s.start(stl);
	}

	@Override
	public synchronized void stop(STL stl) {
		List<SusiService> childs = childServices();
		for (int i = childs.size() - 1; i >= 0; i--)
			childs.get(i).stop(stl);
		if (!started) return;
		stl.info("stop service " + buildCfgHierarchyInfo());
		try {
			serviceStop(stl);
		} catch (Throwable t) {
			stl.error("unable to stop service " + buildCfgHierarchyInfo(), t);
		}
		started = false;
	}

	protected List<SusiService> childServices() {
		List<SusiService> l = new ArrayList<SusiService>();
		if (getChilds() != null)
			for (CodeObject c : getChilds())
				if (c instanceof SusiService) l.add((SusiService) c);
		return l;
	}

	public StatusAliveRsp alive(STL stl, SusiService service) throws SException {
		return new StatusAliveRsp(getKey(), started);
	}

	/**<pre>
	 * selects the one child transaction or child service whose filters all match the data;
	 * none or several is an SException (NoTransactionFound / MultipleTransactionsFound)
	 * </pre>
	 */
	public CodeObject selectTransaction(SusiTransactionData data, STL stl) throws SException {
		List<CodeObject> candidates = new ArrayList<CodeObject>();
		if (getChilds() != null)
			for (CodeObject c : getChilds())
				if (c instanceof SusiTransaction || c instanceof SusiService) candidates.add(c);
		List<CodeObject> matching;
		try {
			matching = new SusiInstanceDataFilter().matching(candidates, data, stl);
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to filter the transactions :" + e.getMessage(), buildCfgHierarchyInfo(), e);
		}
		if (matching.isEmpty())
			throw new SException(SExceptionInfo.NoTransactionFound, "none of '" + candidates.size() + "' transactions matches", buildCfgHierarchyInfo());
		if (matching.size() > 1) {
			List<String> names = new ArrayList<String>();
			for (CodeObject c : matching) names.add(c.buildCfgHierarchyInfo());
			throw new SException(SExceptionInfo.MultipleTransactionsFound, names.toString(), buildCfgHierarchyInfo());
		}
		stl.debug("selected :" + matching.get(0).buildCfgHierarchyInfo());
		return matching.get(0);
	}

	/** runs the data through the selected transaction (of this or the selected child service) */
	public SusiTransactionInstance process(SusiTransactionData data, STL stl) throws SException {
		CodeObject selected = selectTransaction(data, stl);
		if (selected instanceof SusiBaseServiceImpl)
			return ((SusiBaseServiceImpl) selected).process(data, stl);
		SusiTransaction t = (SusiTransaction) selected;
		SusiTransactionInstance instance = t.createTransactionInstance(data, this, t, stl);
		instance.execute();
		return instance;
	}

	@Override
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		if (partialErrors) {
			for (SException e : trans.partialExceptions())
				trans.stl().warn("partial error :" + e.getMessage());
			trans.partialExceptionsHandled(true);
			return HandlerTerminationCondition.CONTINUE;
		}
		if (trans.exceptions().isEmpty())
			return HandlerTerminationCondition.CONTINUE;
		trans.exceptionsHandled(true);
		throw trans.exceptions().get(0);
	}

	@Override
	public SExceptionInfo getDefaultExternalableException() {
		return SExceptionInfo.UnexpectedError;
	}

	/** a working directory of this service: &lt;wrkDir&gt;/&lt;key&gt;/&lt;relDir&gt; (created) */
	public File wrkFileActor(String relDir) {
		File f = new File(new File(getAttrVal("wrkDir", "wrk"), getKey()), relDir);
		f.mkdirs();
		return f;
	}
}
