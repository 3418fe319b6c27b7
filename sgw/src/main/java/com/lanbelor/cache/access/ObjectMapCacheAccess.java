/*
 * Binds one cache provider to one transaction log for entries whose value is a String-keyed map,
 * each stored under a list of keys. Adding, reading, counting and stats calls are passed straight
 * to the provider.
 */
package com.lanbelor.cache.access;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;
import java.util.Map;

/** map entries of a cache provider, for one transaction log */
public class ObjectMapCacheAccess {

	private final STL stl;
	private final SusiBaseCacheProvider provider;

	public ObjectMapCacheAccess(STL stl, SusiBaseCacheProvider provider) {
		this.stl = stl;
		this.provider = provider;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> get(String key) throws SException {
		// Unchecked cast. With a provider that stores an entry under each of its keys, as
		// MemCacheProvider does, any of the entry's keys returns the same map, and an absent key
		// returns null.
		return (Map<String, Object>) provider.get(key, stl);
	}

	public void add(List<ObjectMapCacheEntry> entries) throws SException {
		provider.add(entries, stl);
	}

	public long size() throws SException {
		// The provider's count; with MemCacheProvider it counts keys, so one entry added under
		// three keys adds three.
		return provider.size(stl);
	}

	public String stats() throws SException {
		return provider.stats(stl);
	}
}
