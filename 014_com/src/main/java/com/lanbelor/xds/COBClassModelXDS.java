package com.lanbelor.xds;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the configuration elements of the XDS service (service, transactions, handlers' resources) once, when this class is first loaded.
 */
public class COBClassModelXDS {
	static {
		// COBClassModel.instance().addClassDef(...) for each element of this part that is in the build
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
