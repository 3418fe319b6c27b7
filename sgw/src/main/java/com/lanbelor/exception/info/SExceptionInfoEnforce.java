/*
 * Holds twelve ERROR-level infos for policy enforcement: access denials, obligation handler
 * lookup, policy deployment and lookup, and building the XACML request. Two constructors share one
 * path to the superclass. The two-argument form defaults to SERVER and NO, so only the
 * access-denial entries carry CLIENT and YES.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the XACML enforcement (PEP) and of access decisions of the STS */
public class SExceptionInfoEnforce extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * These two are the only entries here built with CLIENT and YES; every other constant uses the
	 * two-argument constructor.
	 */
	public static final SExceptionInfoEnforce AccessDenied = new SExceptionInfoEnforce("access denied", "ENFORCE-0001", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoEnforce AccessDeniedGeneralServiceRq = new SExceptionInfoEnforce("access to the service denied", "ENFORCE-0002", ClientServer.CLIENT, ExternReturnable.YES);
	/**
	 * 0003 and 0010 are the two failure sides of obligation handler lookup: more than one handler
	 * for the obligation, or none.
	 */
	public static final SExceptionInfoEnforce MultipleObligationHandlersFound = new SExceptionInfoEnforce("more than one obligation handler found for the obligation", "ENFORCE-0003");
	public static final SExceptionInfoEnforce UnableToLoadObligationCallBack = new SExceptionInfoEnforce("unable to load the obligation handler", "ENFORCE-0004");
	public static final SExceptionInfoEnforce NoPolicyPassedForEnforcement = new SExceptionInfoEnforce("no policy passed for the enforcement", "ENFORCE-0005");
	public static final SExceptionInfoEnforce UnableToDeployPolicy = new SExceptionInfoEnforce("unable to deploy the policy", "ENFORCE-0006");
	public static final SExceptionInfoEnforce UnableToCreateXacmlRqFromSAMLObj = new SExceptionInfoEnforce("unable to create the XACML request", "ENFORCE-0007");
	public static final SExceptionInfoEnforce XacmlRqIsNull = new SExceptionInfoEnforce("the XACML request is null", "ENFORCE-0008");
	public static final SExceptionInfoEnforce ExceptionWhilePerformingEnforcement = new SExceptionInfoEnforce("error while performing the enforcement", "ENFORCE-0009");
	public static final SExceptionInfoEnforce NoObligationHandlerAvailableForObligation = new SExceptionInfoEnforce("no obligation handler available for the obligation", "ENFORCE-0010");
	/**
	 * 0011 is a missing policy cache; 0012 is a cache that is present but lacks the referenced
	 * policy.
	 */
	public static final SExceptionInfoEnforce PolicyCacheIsNullUnableToLoadRefPolicies = new SExceptionInfoEnforce("no policy cache: unable to load the referenced policies", "ENFORCE-0011");
	public static final SExceptionInfoEnforce ReferencedPolicyNotFoundInPolicyCache = new SExceptionInfoEnforce("referenced policy not found in the policy cache", "ENFORCE-0012");

	private SExceptionInfoEnforce(String text, String code) {
		// Delegates to the four-argument constructor so that level, prefix and protocol flag are
		// set in one place.
		this(text, code, ClientServer.SERVER, ExternReturnable.NO);
	}

	private SExceptionInfoEnforce(String text, String code, ClientServer clientServer, ExternReturnable externReturnable) {
		super(STLLevel.ERROR, text, "ENFORCE", code, clientServer, externReturnable, ProtocolSpecificError.NO);
	}
}
