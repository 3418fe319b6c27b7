package com.lanbelor.susi.security.cfg;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/** a value read out of an assertion of the transaction */
public abstract class SAMLAttributeResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public abstract String resolveValue(SusiTransactionData data, STL stl) throws SException;
}
