package com.lanbelor.susi.security.saml;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;

/** the SAML assertions of a transaction (received or issued), kept in its data under {@link #CACHE_KEY} */
public class SAMLAssertionContainer {

	public static final String CACHE_KEY = "SAMLAssertionContainer";

	private final List<WrappedSAMLAssertion> list = new ArrayList<WrappedSAMLAssertion>();

	public synchronized void add(WrappedSAMLAssertion a) {
		list.add(a);
	}

	public synchronized List<WrappedSAMLAssertion> list() {
		return new ArrayList<WrappedSAMLAssertion>(list);
	}

	/** the only assertion, null if there is none or more than one */
	public synchronized WrappedSAMLAssertion singleAssertion() {
		return list.size() == 1 ? list.get(0) : null;
	}

	/** the first assertion of the type or null */
	public synchronized WrappedSAMLAssertion assertion(String type) {
		for (WrappedSAMLAssertion a : list)
			if (type != null && type.equals(a.type())) return a;
		return null;
	}

	/** the first assertion of the type; none is an SException */
	public WrappedSAMLAssertion assertionNN(String type) throws SException {
		return assertionNN(new String[] { type });
	}

	/** the assertion of the first type found; none is an SException */
	public WrappedSAMLAssertion assertionNN(String[] types) throws SException {
		for (String t : types) {
			WrappedSAMLAssertion a = assertion(t);
			if (a != null) return a;
		}
		throw new SException(SExceptionInfoWSSE.SpecificAssertionNotFound, "assertion type " + java.util.Arrays.toString(types), "SAMLAssertionContainer");
	}
}
