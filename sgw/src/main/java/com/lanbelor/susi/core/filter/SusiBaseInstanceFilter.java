package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/** a filter child of a transaction/service/resource: true if the data is for its parent (all filters of a parent must match) */
public abstract class SusiBaseInstanceFilter extends CP {

	private static final long serialVersionUID = 1L;

	public abstract boolean filter(SusiTransactionData data, SusiFilterObject filterObj, STL stl) throws CodeSystemException;
}
