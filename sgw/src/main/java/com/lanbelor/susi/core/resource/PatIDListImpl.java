/*
 * Keeps patient ids in one ArrayList in insertion order, duplicates included; get, size and
 * iterator read that list directly.
 */
package com.lanbelor.susi.core.resource;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

public class PatIDListImpl implements PatIDList, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final List<PatID> ids = new ArrayList<PatID>();

	@Override
	public void add(PatID id) {
		ids.add(id);
	}

	/** replaces the ids by the given ones */
	public void setIDs(List<PatID> list) {
		// Clearing first means a null argument leaves the list empty rather than unchanged.
		ids.clear();
		if (list != null)
			ids.addAll(list);
	}

	@Override
	public PatID get(int index) {
		return ids.get(index);
	}

	@Override
	public int size() {
		return ids.size();
	}

	@Override
	public java.util.Iterator<PatID> iterator() {
		return ids.iterator();
	}

	@Override
	public List<PatID> getIDsPerDomain(String domain) {
		List<PatID> l = new ArrayList<PatID>();
		// A null domain matches nothing, so the result is then empty; matches keep their list
		// order.
		for (PatID id : ids)
			if (domain != null && domain.equals(id.getDomain())) l.add(id);
		return l;
	}

	@Override
	public String toString() {
		return ids.toString();
	}
}
