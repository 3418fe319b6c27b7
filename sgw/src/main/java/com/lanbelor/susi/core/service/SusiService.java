package com.lanbelor.susi.core.service;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/** a configured service: started/stopped, runs transactions and decides what their exceptions lead to */
public interface SusiService {

	String getKey();

	String buildCfgHierarchyInfo();

	void start(STL stl) throws SException;

	void stop(STL stl);

	HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException;

	/** the info returned to an external caller for an internal error */
	SExceptionInfo getDefaultExternalableException();
}
