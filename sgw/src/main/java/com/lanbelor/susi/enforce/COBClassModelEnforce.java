/*
 * Registers the enforcement configuration, cache-provider and policy-selector classes with the
 * shared COBClassModel instance, each under a string name with a description. The registration
 * runs in a static initializer, so it happens once per class loader, when the class is first
 * initialized. The empty init method lets callers force that initialization. The security and
 * memory-cache models are initialized first, inside the same static block.
 */
package com.lanbelor.susi.enforce;

import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.enforce.cfg.DataEnforceAttribute;
import com.lanbelor.susi.enforce.cfg.EnforceAttribute;
import com.lanbelor.susi.enforce.cfg.EnforceEnvironment;
import com.lanbelor.susi.enforce.cfg.EnforceSubject;
import com.lanbelor.susi.enforce.cfg.EnforceTarget;
import com.lanbelor.susi.enforce.cfg.EnforcementCfg;
import com.lanbelor.susi.enforce.cfg.ObligationHandlers;
import com.lanbelor.susi.enforce.cfg.SAMLEnforceAttribute;
import com.lanbelor.susi.enforce.cfg.SAMLEnforceAttributeList;
import com.lanbelor.susi.enforce.policy.provider.PolicyFsCacheProvider;
import com.lanbelor.susi.enforce.policy.selector.PolicySelectorCache;
import com.lanbelor.susi.enforce.policy.selector.PolicySelectorFS;
import com.lanbelor.susi.security.COBClassModelSecurity;

public final class COBClassModelEnforce {

	/**
	 * The JVM runs this block exactly once per class loader. If any registration here throws,
	 * class initialization fails, and later uses of the class raise NoClassDefFoundError.
	 */
	static
	{
		// Both dependent models are initialized ahead of the enforcement registrations, so any
		// code that relies on this class having been initialized also has them initialized.
		COBClassModelSecurity.init();
		COBClassModelMemCache.init();

		COBClassModel.instance().addClassDef("EnforcementCfg", EnforcementCfg.class, "XACML enforcement configuration");

		COBClassModel.instance().addClassDef("EnforceEnvironment", EnforceEnvironment.class, "XACML enforcement environment configuration");
		COBClassModel.instance().addClassDef("EnforceTarget", EnforceTarget.class, "XACML enforcement target configuration");
		COBClassModel.instance().addClassDef("EnforceSubject", EnforceSubject.class, "XACML enforcement subject configuration");
		COBClassModel.instance().addClassDef("DataEnforceAttribute", DataEnforceAttribute.class, "XACML enforcement data attribute");
		COBClassModel.instance().addClassDef("EnforceAttribute", EnforceAttribute.class, "XACML enforcement attribute configuration");
		COBClassModel.instance().addClassDef("SAMLEnforceAttribute", SAMLEnforceAttribute.class, "XACML SAML enforcement attribute configuration");
		COBClassModel.instance().addClassDef("SAMLEnforceAttributeList", SAMLEnforceAttributeList.class, "XACML SAML List enforcement attribute configuration");
		// This is the only registration here that passes the extra boolean argument to
		// addClassDef.
		COBClassModel.instance().addClassDef("PolicyFsCacheProvider", PolicyFsCacheProvider.class, true, "policy file system cache provider");
		COBClassModel.instance().addClassDef("ObligationHandlers", ObligationHandlers.class, "list of XACML obligation configurations");

		COBClassModel.instance().addClassDef("PolicySelectorFS", PolicySelectorFS.class, "a file system policy selector");
		COBClassModel.instance().addClassDef("PolicySelectorCache", PolicySelectorCache.class, "a cache policy selector");
	}

	/**
	 * initialize the COB class model of the enforcement classes
	 * calling this triggers the static registration of the classes above
	 */
	public static void init() { }

}
