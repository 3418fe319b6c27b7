package com.lanbelor.susi.core.filter;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/** selects among candidates (services, transactions, transports) the ones whose filter children all match the data */
public class SusiInstanceDataFilter {

	public SusiInstanceDataFilter() {
	}

	/** the candidates whose SusiBaseInstanceFilter children all match (a candidate without filters matches) */
	public List<CodeObject> matching(List<? extends CodeObject> candidates, SusiTransactionData data, STL stl) throws CodeSystemException {
		List<CodeObject> l = new ArrayList<CodeObject>();
		for (CodeObject c : candidates)
			if (matches(c, data, stl)) l.add(c);
		return l;
	}

	public boolean matches(CodeObject candidate, SusiTransactionData data, STL stl) throws CodeSystemException {
		if (candidate.getChilds() != null)
			for (CodeObject f : candidate.getChilds())
				if (f instanceof SusiBaseInstanceFilter && !((SusiBaseInstanceFilter) f).filter(data, null, stl))
					return false;
		return true;
	}

	/**
	 * the one matching candidate; none is an error, several are an error unless firstOfSeveral
	 */
	public CodeObject uniqueService(List<? extends CodeObject> candidates, SusiTransactionData data, STL stl, boolean firstOfSeveral) throws CodeSystemException {
		List<CodeObject> l = matching(candidates, data, stl);
		if (l.isEmpty())
			throw new CodeSystemException("none of '" + candidates.size() + "' candidates matches the data");
		if (l.size() > 1 && !firstOfSeveral)
			throw new CodeSystemException("'" + l.size() + "' of '" + candidates.size() + "' candidates match the data, expected one");
		return l.get(0);
	}
}
