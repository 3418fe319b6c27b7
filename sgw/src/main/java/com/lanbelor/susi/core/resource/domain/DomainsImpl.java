/*
 * Answers domain lookups from this object's Domain children. list() rebuilds a fresh list on every
 * call, and domainExists scans it linearly.
 */
package com.lanbelor.susi.core.resource.domain;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;

/** a list of patient id domains: its Domain children */
public class DomainsImpl extends CI implements Domains {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean domainExists(String domain) {
		// Children whose domain is null are skipped, and a null argument equals none, so
		// domainExists(null) returns false.
		for (Domain d : list())
			if (d.domain() != null && d.domain().equals(domain)) return true;
		return false;
	}

	@Override
	public List<Domain> list() {
		List<Domain> l = new ArrayList<Domain>();
		if (getChilds() != null)
			for (CodeObject c : getChilds())
				if (c instanceof Domain) l.add((Domain) c);
		return l;
	}
}
