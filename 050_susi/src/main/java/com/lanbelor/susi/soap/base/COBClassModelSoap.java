package com.lanbelor.susi.soap.base;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the configuration elements of the SOAP services (server, services, transactions) once, when this class is first loaded.
 */
public class COBClassModelSoap {
	static {
		// COBClassModel.instance().addClassDef(...) for each element of this part that is in the build
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
