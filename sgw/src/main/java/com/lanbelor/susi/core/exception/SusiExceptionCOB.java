package com.lanbelor.susi.core.exception;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.translog.log.obj.STLLevel;

/**<pre>
 * a configured exception info (element Exception or Fault):
 *  code     mandatory; a registered code gives the registered info
 *  display  the text, level (default ERROR), prefix
 * </pre>
 */
public class SusiExceptionCOB extends CI {

	private static final long serialVersionUID = 1L;

	private SExceptionInfoBase info;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String code = getAttrValNotNull("code");
		info = SExceptionInfoBase.exceptionInfoForCode(code);
		if (info == null) {
			try {
				info = new SExceptionInfo(STLLevel.valueOf(getAttrVal("level", STLLevel.ERROR.name())), getAttrVal("display", null), getAttrVal("prefix", null), code,
						SExceptionInfo.ClientServer.SERVER, SExceptionInfo.ExternReturnable.YES, SExceptionInfo.ProtocolSpecificError.NO, false);
			} catch (IllegalArgumentException e) {
				throw new CodeSystemException("no valid level in " + buildCfgHierarchyInfo(), e);
			}
		}
	}

	public SExceptionInfoBase getInfo() {
		return info;
	}
}
