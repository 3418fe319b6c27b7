package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

/**<pre>
 * throws an exception built from its object's attributes:
 *  code     the exception code (a registered code gives the registered info)
 *  display  the text
 *  level    default ERROR
 * </pre>
 */
public class SusiThrowExceptionHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	private SExceptionInfoBase info;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		String code = object().getAttrVal("code", null);
		String display = object().getAttrVal("display", null);
		info = SExceptionInfoBase.exceptionInfoForCode(code);
		if (info == null)
			info = new SExceptionInfo(STLLevel.valueOf(object().getAttrVal("level", STLLevel.ERROR.name())), display, code);
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		throw new SException(info, object().getAttrVal("display", null), object().buildCfgHierarchyInfo());
	}
}
