package com.lanbelor.susi.security.transaction;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTec;

/**<pre>
 * a SOAP transaction with request and response phase: the handlers before the forward to the web service
 * endpoint (ForwardSoapToWse) run in the request phase, the ones after it in the response phase.
 * Attributes (besides those of SusiSoapTransaction): logicalService, logicalAction.
 * The assertions delegated to a WSE are the ones of the types its attribute 'assertionDelegation' lists (',').
 * </pre>
 */
public class SusiSoapSecurityTransaction extends SusiSoapTransaction {

	private static final long serialVersionUID = 1L;

	@Override
	public SusiTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException {
		return new SusiSoapSecurityTransactionInstance(data, (SusiSoapTransaction) transaction, (QuareTec) stl, service);
	}

	/** the assertions of the transaction delegated to the WSE (in the order of 'assertionDelegation') */
	public static List<WrappedSAMLAssertion> assertions4WSE(WSE wse, SusiTransactionInstance trans) {
		List<WrappedSAMLAssertion> l = new ArrayList<WrappedSAMLAssertion>();
		SAMLAssertionContainer c = trans.data().getCachedObject(SAMLAssertionContainer.CACHE_KEY);
		String types = wse instanceof CodeObject ? ((CodeObject) wse).getAttrVal("assertionDelegation", null) : null;
		if (c == null || types == null) return l;
		for (String t : types.split(","))
			for (WrappedSAMLAssertion a : c.list())
				if (t.trim().equals(a.type())) l.add(a);
		if (trans.stl().shouldLog().debug()) trans.stl().debug("assertions for " + wse + " :" + l);
		return l;
	}
}
