package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;

/**
 * Gives the patient id of an object (by its entryUUID or uniqueId) for requests that carry no patient id
 * (retrieve, queries/updates by object references).
 */
public interface XdsPatientIDResolver {

	/** the patient id stored under patIdTag for the object with the given uid */
	public String getPatientID(XdsParser parser, String withUid, String patIdTag) throws SException;

	public String buildCfgHierarchyInfo();

	/** true: a request without a patient id is accepted (getPatientID returns null) */
	public boolean allowNullPatID();

	/** the tag the patient id is looked up with, null: the document patient id */
	public String extraPatIdTag();
}
