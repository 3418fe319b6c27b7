/*
 * Root of a SUSI configuration; loading this class registers the SUSI element classes before any
 * configuration object is built.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.model.CS;

/** the root object of a SUSI configuration */
public class SusiCfgImpl extends CS implements SusiCfg {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModelSusi.init();
	}

	/**
	 * Transient, so after deserialization it is null and filter() creates it again.
	 */
	private transient SusiCOBFilter filter;

	public SusiCfgImpl() {
		super();
	}

	@Override
	public SusiCOBFilter filter() {
		if (filter == null) filter = new SusiCOBFilter(this);
		return filter;
	}
}
