package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.SpiritCodeSystem;

/** a SUSI configuration (code system) */
public interface SusiCfg extends SpiritCodeSystem {

	SusiCOBFilter filter();
}
