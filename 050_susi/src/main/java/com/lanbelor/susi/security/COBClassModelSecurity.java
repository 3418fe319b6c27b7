package com.lanbelor.susi.security;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the configuration elements of the security transaction (SAML assertion handling, token issuers) once, when this class is first loaded.
 */
public class COBClassModelSecurity {
	static {
		// COBClassModel.instance().addClassDef(...) for each element of this part that is in the build
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
