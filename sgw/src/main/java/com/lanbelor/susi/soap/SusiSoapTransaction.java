package com.lanbelor.susi.soap;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * a transaction of a SOAP service, selected by the SOAP action of the request (and its filters, if any):
 *  action       the SOAP action(s) of the request it takes, separated by ',' (none: every action)
 *  rspAction    the SOAP action of the response
 *  rspNs        the namespace of the root element of the response body
 *  rspRootElem  the name of the root element of the response body
 *  (rspAction, rspNs, rspRootElem are mandatory in a service that requires them, e.g. XdsService)
 * </pre>
 */
public class SusiSoapTransaction extends SusiTransaction {

	private static final long serialVersionUID = 1L;

	private transient List<String> actions;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String a = getAttrVal("action", null);
		if (a != null) {
			actions = new ArrayList<String>();
			for (String s : a.split(","))
				if (s.trim().length() > 0) actions.add(s.trim());
		}
	}

	/** true: takes requests with this SOAP action */
	public boolean hasAction(String action) {
		return actions == null || actions.contains(action);
	}

	public String rspAction() {
		return getAttrVal("rspAction", null);
	}

	public String rspNs() {
		return getAttrVal("rspNs", null);
	}

	public String rspRootElem() {
		return getAttrVal("rspRootElem", null);
	}

	@Override
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		return new SusiSoapTransactionInstance(data, transaction, stl, service);
	}
}
