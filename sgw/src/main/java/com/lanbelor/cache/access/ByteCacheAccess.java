/*
 * Binds one cache provider to one transaction log, so callers can add, read and remove byte array
 * entries by String key without passing the log each time.
 */
package com.lanbelor.cache.access;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.entry.ByteCacheEntry;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

/** byte array entries of a cache provider, for one transaction log */
public class ByteCacheAccess {

	private final STL stl;
	private final SusiBaseCacheProvider provider;

	public ByteCacheAccess(STL stl, SusiBaseCacheProvider provider) {
		this.stl = stl;
		this.provider = provider;
	}

	public byte[] get(String key) throws SException {
		// The cast expects a byte array stored under this key; an absent key yields null.
		return (byte[]) provider.get(key, stl);
	}

	public void add(ByteCacheEntry entry) throws SException {
		provider.add(entry, stl);
	}

	public void remove(String key) throws SException {
		provider.remove(key, stl);
	}
}
