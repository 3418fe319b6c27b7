package com.lanbelor;

/**
 * Resolves the value for a key (e.g. an "ADM_..." placeholder of an audit); null if it has none.
 */
public interface KeyValuesResolver {
	public String resolveKey(String key) throws Exception;
}
