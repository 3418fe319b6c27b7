package com.lanbelor.cache;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.cache.provider.InfinispanCacheProvider;

/**
 * Registers the configuration elements of the Infinispan cache provider once, when this class is first loaded.
 */
public class COBClassModelInfinispanCache {
	static {
		COBClassModel.instance().addClassDef("InfinispanCacheProvider", InfinispanCacheProvider.class, "A cache provider on an Infinispan cache: cacheContainerFile (relative to the configuration directory) or cacheContainerJNDI, cacheName (default: the default cache of the container), clearOnReload.");
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
