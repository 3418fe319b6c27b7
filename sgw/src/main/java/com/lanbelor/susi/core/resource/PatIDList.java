package com.lanbelor.susi.core.resource;

import java.util.List;

import com.lanbelor.generalpurpose.utils.hl7.PatID;

/** the patient ids of a message or query response */
public interface PatIDList extends Iterable<PatID> {

	void add(PatID id);

	PatID get(int index);

	int size();

	/** the ids of the given domain (empty if none) */
	List<PatID> getIDsPerDomain(String domain);
}
