package com.lanbelor.cache;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.cache.provider.DBCacheProvider;
import com.melvitro.dto.susi.COBClassModelDTO;

/**
 * Registers the configuration elements of the DB cache provider once, when this class is first loaded.
 */
public class COBClassModelDBCache {
	static {
		COBClassModelDTO.init();
		COBClassModel.instance().addClassDef("DBCacheProvider", DBCacheProvider.class, "A cache provider storing the entries in the DB table cache_entry of the datasource resolved as DtoDatasourceCache or DtoDatasource; attributes group, maxValidity (e.g. 1.h), removeInvalidFromDB, selectForUpdateMode (Insert, SelectForUpdate, UpdateForInsert), clearOnReload.");
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
