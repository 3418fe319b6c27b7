/*
 * Keeps cache entries in a synchronized HashMap made by newCache through the base class's lazily
 * created cache object. serviceStart copies that map into a field, so every cache operation
 * depends on the service having been started first. serviceStop clears the entries only when
 * clearOnReload is true. An entry with several keys is stored once per key. Lookups either skip
 * missing keys or, in the getNN variants, throw an SException.
 */
package com.lanbelor.cache;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cache provider holding the entries in memory (a map of this provider). */
public class MemCacheProvider extends SusiBaseCacheProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until serviceStart assigns it, and every cache operation below reads it.
	 */
	private transient Map<Object, Object> cache = null;

	@Override
	protected Object newCache(STL stl) throws Exception {
		// Collections.synchronizedMap locks the map for each single put, get or remove. A loop
		// over several keys is not atomic as a whole.
		return Collections.synchronizedMap(new HashMap<Object, Object>());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void serviceStart(STL stl) throws Throwable {
		cache = (Map<Object, Object>) cache(stl);
	}

	@Override
	protected void serviceStop(STL stl) throws Throwable {
		// Without clearOnReload the entries survive a stop, because the base class keeps the same
		// map until remove(stl) drops it.
		if (getAttrValBool("clearOnReload", false) && cache != null)
			clear(stl);
	}

	@Override
	public void add(EllaNorEntry<?, ?> entry, STL l) throws SException {
		if (entry.key() != null) {
			cache.put(entry.key(), entry.value());
		} else {
			// A multi-key entry is stored under each key: for keys [a, b] with value v, both a and
			// b map to the same v.
			for (Object key : entry.keys())
				cache.put(key, entry.value());
		}
	}

	@Override
	public void add(List<? extends EllaNorEntry<?, ?>> entries, STL l) throws SException {
		for (EllaNorEntry<?, ?> e : entries)
			add(e, l);
	}

	@Override
	public Object get(Object key, STL l) throws SException {
		return cache.get(key);
	}

	@Override
	public List<Object> get(Iterable<Object> keys, STL l) throws SException {
		List<Object> list = new ArrayList<Object>();
		for (Object key : keys) {
			Object v = cache.get(key);
			// Missing keys are skipped, as are keys stored with a null value. The result can
			// therefore be shorter than the keys, and its positions need not line up with them.
			if (v != null)
				list.add(v);
		}
		return list;
	}

	@Override
	public Object getNN(Object key, STL l) throws SException {
		Object v = cache.get(key);
		// A key stored with a null value counts as not found here as well.
		if (v == null)
			throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, String.valueOf(key), buildCfgHierarchyInfo());
		return v;
	}

	@Override
	public List<Object> getNN(Iterable<Object> keys, STL l) throws SException {
		List<Object> list = new ArrayList<Object>();
		// Stops at the first missing key with that key's SException and returns no partial list.
		for (Object key : keys)
			list.add(getNN(key, l));
		return list;
	}

	@Override
	public boolean exists(Object key, STL l) throws SException {
		return cache.containsKey(key);
	}

	@Override
	public void remove(Object key, STL l) throws SException {
		cache.remove(key);
	}

	@Override
	public void remove(Iterable<?> keys, STL l) throws SException {
		for (Object key : keys)
			cache.remove(key);
	}

	@Override
	public void clear(STL l) throws SException {
		cache.clear();
	}

	@Override
	public long size(STL l) throws SException {
		// Counts keys, not entries: an entry added under three keys counts as three.
		return cache.size();
	}

	@Override
	public String stats(STL l) throws SException {
		return "MemCacheProvider '" + getKey() + "' is holding '" + cache.size() + "' entries";
	}

	@Override
	public String cacheKey() {
		return buildCfgHierarchyInfo();
	}
}
