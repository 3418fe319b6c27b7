package com.lanbelor.xacml.pep;

import java.util.ArrayList;
import java.util.List;

import org.herasaf.xacml.core.SyntaxException;
import org.herasaf.xacml.core.api.PDP;
import org.herasaf.xacml.core.api.UnorderedPolicyRepository;
import org.herasaf.xacml.core.context.RequestMarshaller;
import org.herasaf.xacml.core.context.impl.RequestType;
import org.herasaf.xacml.core.context.impl.ResponseType;
import org.herasaf.xacml.core.policy.Evaluatable;
import org.herasaf.xacml.core.policy.PolicyMarshaller;
import org.herasaf.xacml.core.simplePDP.SimplePDPFactory;
import org.herasaf.xacml.core.utils.JAXBMarshallerConfiguration;
import org.w3c.dom.Element;

/**
 * {@link EnforcePolicy} evaluated by a HERAS-AF simple PDP holding the deployed XACML 2.0 policies.
 */
public class EnforcePolicyHerasaf implements EnforcePolicy {

	private final PDP pdp;
	private final PEPResponse.PEPAuthorizationDecision decisionHandling;

	/**
	 * @param validateWriting  validate XACML documents written by the policy/request marshallers against the schema
	 * @param validateParsing  validate XACML documents read by the policy/request marshallers against the schema
	 */
	public EnforcePolicyHerasaf(boolean validateWriting, boolean validateParsing,
			PEPResponse.PEPAuthorizationDecision decisionHandling) {
		// the PDP factory sets up the JAXB context the marshallers use, so it runs first
		this.pdp = SimplePDPFactory.getSimplePDP();
		this.decisionHandling = decisionHandling;
		JAXBMarshallerConfiguration cfg = new JAXBMarshallerConfiguration();
		cfg.setValidateWriting(validateWriting);
		cfg.setValidateParsing(validateParsing);
		PolicyMarshaller.setJAXBMarshallerConfiguration(cfg);
		RequestMarshaller.setJAXBMarshallerConfiguration(cfg);
	}

	public void deployPolicies(List<Element> policies) throws SyntaxException {
		List<Evaluatable> evaluatables = new ArrayList<Evaluatable>();
		for (Element policy : policies)
			evaluatables.add(PolicyMarshaller.unmarshal(policy));
		((UnorderedPolicyRepository) pdp.getPolicyRepository()).deploy(evaluatables);
	}

	public ResponseType evaluate(RequestType request) {
		return pdp.evaluate(request);
	}

	public PEPResponse.PEPAuthorizationDecision decisionHandling() {
		return decisionHandling;
	}
}
