package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;

/** gets (loads on first use) the SUSI configuration with the given name */
public class SUSICfgAccess extends CSAccess<SusiCfg> {

	public SUSICfgAccess(String csName) throws CodeSystemException {
		super(csName, null);
	}

	public SusiCfg cfg() {
		return cs();
	}
}
