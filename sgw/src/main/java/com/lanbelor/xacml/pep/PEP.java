package com.lanbelor.xacml.pep;

import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.context.RequestMarshaller;
import org.w3c.dom.Element;

/**
 * Policy enforcement point: asks the policies for a decision on an XACML 2.0 request.
 */
public class PEP {

	public PEPResponse decide(EnforcePolicy policy, Element xacmlRequest) throws SyntaxException {
		return new PEPResponse(policy.evaluate(RequestMarshaller.unmarshal(xacmlRequest)), policy.decisionHandling());
	}
}
