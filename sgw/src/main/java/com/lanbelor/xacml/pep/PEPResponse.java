package com.lanbelor.xacml.pep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.herasaf.xacml.core.context.impl.DecisionType;
import org.herasaf.xacml.core.context.impl.ResponseType;
import org.herasaf.xacml.core.context.impl.ResultType;
import org.herasaf.xacml.core.policy.impl.ObligationType;

/**
 * The decision of the PDP as the PEP applies it, with the obligations of the result.
 */
public class PEPResponse {

	/**
	 * How a decision other than Permit/Deny (NotApplicable, Indeterminate) is enforced (XACML PEP bias):
	 * BasePEP: neither permit nor deny; DenyBiasedPEP: deny; PermitBiasedPEP: permit.
	 */
	public enum PEPAuthorizationDecision {
		BasePEP, DenyBiasedPEP, PermitBiasedPEP
	}

	/** an obligation of the result the PEP has to fulfil */
	public static class XACMLObligation {
		private final String obligationID;
		private final String fulfillOn;

		XACMLObligation(ObligationType o) {
			this.obligationID = o.getObligationId();
			this.fulfillOn = o.getFulfillOn() == null ? null : o.getFulfillOn().value();
		}

		public String obligationID() {
			return obligationID;
		}

		/** "Permit" or "Deny" */
		public String fulfillOn() {
			return fulfillOn;
		}

		@Override
		public String toString() {
			return "XACMLObligation [obligationID=" + obligationID + ", fulfillOn=" + fulfillOn + "]";
		}
	}

	private final DecisionType decision;
	private final PEPAuthorizationDecision decisionHandling;
	private final List<XACMLObligation> obligations = new ArrayList<XACMLObligation>();

	public PEPResponse(ResponseType rsp, PEPAuthorizationDecision decisionHandling) {
		ResultType result = rsp.getResults().isEmpty() ? null : rsp.getResults().get(0);
		this.decision = result == null ? DecisionType.INDETERMINATE : result.getDecision();
		this.decisionHandling = decisionHandling;
		if (result != null && result.getObligations() != null) {
			for (ObligationType o : result.getObligations().getObligations())
				obligations.add(new XACMLObligation(o));
		}
	}

	public boolean permit() {
		return decision == DecisionType.PERMIT
				|| (decisionHandling == PEPAuthorizationDecision.PermitBiasedPEP && decision != DecisionType.DENY);
	}

	public boolean deny() {
		return decision == DecisionType.DENY
				|| (decisionHandling == PEPAuthorizationDecision.DenyBiasedPEP && decision != DecisionType.PERMIT);
	}

	/** the decision of the PDP: Permit, Deny, NotApplicable or Indeterminate */
	public String decisionStr() {
		return decision.value();
	}

	public Collection<XACMLObligation> obligations() {
		return obligations;
	}

	@Override
	public String toString() {
		return "PEPResponse [decision=" + decisionStr() + ", decisionHandling=" + decisionHandling + ", obligations="
				+ obligations + "]";
	}
}
