package com.lanbelor.susi.core.service.transaction;

import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * a configured transaction of a service: its filter children (SusiBaseInstanceFilter) select it for a
 * message, its SusiHandler children (attribute phase="FINALIZE" for the FINALIZE phase) are run in order.
 * </pre>
 */
public class SusiTransaction extends CI {

	private static final long serialVersionUID = 1L;

	private transient SoapReceivingHandlerStack handlerStack;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		handlerStack();
	}

	public synchronized SoapReceivingHandlerStack handlerStack() {
		if (handlerStack == null) {
			SoapReceivingHandlerStack s = new SoapReceivingHandlerStack();
			List<CodeObject> childs = getChilds();
			if (childs != null)
				for (CodeObject c : childs)
					if (c instanceof SusiHandler)
						s.add((SusiHandler) c, SoapReceivingHandlerStack.Phase.valueOf(c.getAttrVal("phase", SoapReceivingHandlerStack.REQUEST.name())));
			handlerStack = s;
		}
		return handlerStack;
	}

	/** the instance running this transaction for the given data; subclasses return their own instance class */
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		return new SusiTransactionInstanceImpl(data, transaction, stl, service);
	}
}
