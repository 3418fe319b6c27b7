package com.lanbelor.susi.core.resolver;

import java.util.List;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/** reads a value out of the data of a transaction */
public interface SusiValuesResolver {

	/** the kind of data a resolver reads */
	enum ValuesResolverType { HL7V2, XDS }

	String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException;

	List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException;

	ValuesResolverType type();
}
