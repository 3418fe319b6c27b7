package com.melvitro.dto.susi;

import com.lanbelor.codesystem.define.COBClassModel;

/** registers the configuration elements of the DTO layer once, when this class is first loaded */
public final class COBClassModelDTO {

	static {
		COBClassModel.instance().addClassDef("DtoDSService", DtoDSService.class, "A JDBC datasource: url, user, password. Found by its key (DtoDatasource, DtoDatasourceFQ, DtoDatasourceCache, DtoDatasourceTRS).");
	}

	/** Empty on purpose: calling it only forces the static block above to run. */
	public static void init() {
	}
}
