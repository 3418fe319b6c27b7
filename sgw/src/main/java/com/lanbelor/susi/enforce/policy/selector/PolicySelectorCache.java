package com.lanbelor.susi.enforce.policy.selector;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/** a policy selector: selects the policies to enforce from the policy cache */
public class PolicySelectorCache extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;
}
