package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**<pre>
 * the handlers of the XACML obligations: SusiHandler children, found by key = obligation id, or by their
 * attribute fulfillOn (Permit/Deny) or obligationID (a regular expression), see EnforcementCfg.obligationHandler
 * </pre>
 */
public class ObligationHandlers extends SusiResourceImpl {

   private static final long serialVersionUID = 1L;
}
