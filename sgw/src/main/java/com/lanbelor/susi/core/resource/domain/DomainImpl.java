package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.config.interfaces.domain.Domain;

/** a patient id domain, attribute "id" (the assigning authority universal id) */
public class DomainImpl extends CI implements Domain {

	private static final long serialVersionUID = 1L;

	private String domain;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		domain = getAttrValNotNull("id");
	}

	@Override
	public String domain() {
		return domain;
	}
}
