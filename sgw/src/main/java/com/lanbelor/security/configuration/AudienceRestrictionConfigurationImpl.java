/*
 * Collects the audience entries held as child resources of this configuration node.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.List;

public class AudienceRestrictionConfigurationImpl extends SusiResourceImpl implements AudienceRestrictions {

	private static final long serialVersionUID = -9172551731431388433L;

	@Override
	public List<Audience> getAudienceRestrictions() {
		return getResourceList(Audience.class);
	}

	/**
	 * Keeps the children that are instances of clazz and whose "active" flag reads true, with true
	 * given as its default. The result is a list typed as T from IteratorCOBImpl.
	 */
	protected <T> List<T> getResourceList(Class<T> clazz) {

		COBIteratorFilter COB_FILTER = new COBIteratorFilter() {

			@Override
			public boolean matches(CodeObject c) {
				return clazz.isInstance(c) && c.getAttrValBool("active", true);
			}

		};

		return new IteratorCOBImpl<T>(getChilds(), new COBIteratorFilter[] { COB_FILTER }) {
		}.getList();
	}

}
