package com.lanbelor.cache;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the configuration elements of the memory cache provider once, when this class is first loaded.
 */
public class COBClassModelMemCache {
	static {
		COBClassModel.instance().addClassDef("MemCacheProvider", MemCacheProvider.class, "A cache provider holding the entries in memory; clearOnReload.");
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
