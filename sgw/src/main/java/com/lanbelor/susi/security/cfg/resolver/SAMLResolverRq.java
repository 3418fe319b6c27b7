package com.lanbelor.susi.security.cfg.resolver;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

/**
 * the request of a value resolver reading from the assertions of a transaction: which assertions it may use
 * (received from an STS, not validated)
 */
public class SAMLResolverRq {

	private final boolean allowReceivedFromSTS;
	private final boolean allowUnvalidated;
	private final String assertionType;
	private final SAMLAssertionContainer container;

	/**
	 * @param assertionType only assertions of this type (null: all)
	 * @param container the assertions (null: the container of the transaction data)
	 */
	public SAMLResolverRq(boolean allowReceivedFromSTS, boolean allowUnvalidated, String assertionType, SAMLAssertionContainer container) {
		this.allowReceivedFromSTS = allowReceivedFromSTS;
		this.allowUnvalidated = allowUnvalidated;
		this.assertionType = assertionType;
		this.container = container;
	}

	/** the assertions a resolver may read */
	public List<WrappedSAMLAssertion> assertions(SusiTransactionData data) {
		List<WrappedSAMLAssertion> l = new ArrayList<WrappedSAMLAssertion>();
		SAMLAssertionContainer c = container != null ? container : data.<SAMLAssertionContainer>getCachedObject(SAMLAssertionContainer.CACHE_KEY);
		if (c == null) return l;
		for (WrappedSAMLAssertion a : c.list())
			if ((assertionType == null || assertionType.equals(a.type())) && (allowReceivedFromSTS || !a.receivedFromSTS())
					&& (allowUnvalidated || (a.validated() && a.valid())))
				l.add(a);
		return l;
	}
}
