package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.model.CI;
import com.lanbelor.susi.core.SusiCOBFilter;

/** base of the configuration objects that are no service, transaction or handler */
public class SusiResourceImpl extends CI implements SusiResource {

	private static final long serialVersionUID = 1L;

	protected final SusiCOBFilter filter = new SusiCOBFilter(this);

	public SusiResourceImpl() {
		super();
	}

	/** a resource created in code */
	public SusiResourceImpl(String key) {
		super();
		setAttribute("key", key);
	}

	public SusiCOBFilter filter() {
		return filter;
	}

	@Override
	public boolean active() {
		return isActive();
	}
}
