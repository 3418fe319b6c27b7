package com.lanbelor.xacml.pep;

import org.herasaf.xacml.core.context.impl.RequestType;
import org.herasaf.xacml.core.context.impl.ResponseType;

/**
 * The policies a {@link PEP} asks for a decision, and how the PEP turns that decision into permit/deny.
 */
public interface EnforcePolicy {

	ResponseType evaluate(RequestType request);

	PEPResponse.PEPAuthorizationDecision decisionHandling();
}
