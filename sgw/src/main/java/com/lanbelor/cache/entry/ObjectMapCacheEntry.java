package com.lanbelor.cache.entry;

import com.lanbelor.cache.EllaNorEntry;

import java.util.List;
import java.util.Map;

/** a map of values stored under each of its keys */
public class ObjectMapCacheEntry extends EllaNorEntry<String, Map<String, Object>> {

	public ObjectMapCacheEntry(List<String> keys, Map<String, Object> value) {
		super(keys, value);
	}
}
