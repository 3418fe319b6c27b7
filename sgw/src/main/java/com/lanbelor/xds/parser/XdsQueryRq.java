package com.lanbelor.xds.parser;

import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.parser.obj.XdsQuery;

/**
 * a stored query request: the stored query (AdhocQuery id and parameters) and the response option
 */
public class XdsQueryRq {

	private final XdsQuery query;
	private final String returnType;
	private final String returnComposedObjects;

	XdsQueryRq(XdsQuery query, String returnType, String returnComposedObjects) {
		this.query = query;
		this.returnType = returnType;
		this.returnComposedObjects = returnComposedObjects;
	}

	/** the stored query id (urn:uuid:...) */
	public String getStoredQueryId() {
		return query.getId().value();
	}

	/** the name of a known stored query, else its id */
	public String getStoredQueryName() {
		String name = Identifier.getQueryNameForQueryID(getStoredQueryId());
		return name != null ? name : getStoredQueryId();
	}

	/** the AdhocQuery: its parameters are its tags */
	public XdsQuery getQuery() {
		return query;
	}

	/** ResponseOption returnType (LeafClass, ObjectRef) */
	public String returnType() {
		return returnType;
	}

	/** ResponseOption returnComposedObjects ("true"/"false"), null if not given */
	public String returnComposedObjects() {
		return returnComposedObjects;
	}
}
