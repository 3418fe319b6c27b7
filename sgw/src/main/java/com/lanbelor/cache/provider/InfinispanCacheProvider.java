/*
 * Wraps an Infinispan cache behind the provider's get, getNN, exists, add, remove, clear and size
 * operations. serviceStart stores the object returned by the inherited cache(stl) call in the
 * cache field, and every operation reads and writes through that field, so the provider must be
 * started before any of them is called. newCache obtains the cache from a JNDI-bound container
 * when cacheContainerJNDI is set, and otherwise from a manager built from cacheContainerFile. That
 * manager is kept in a field so that serviceStop can stop it. Entries carry either one key or a
 * collection of keys; a multi-key entry is expanded into one mapping per key, all sharing the same
 * value.
 */
package com.lanbelor.cache.provider;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.EllaNorEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCache;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

import org.infinispan.Cache;
import org.infinispan.manager.CacheContainer;
import org.infinispan.manager.DefaultCacheManager;

/**
 * Cache provider backed by an Infinispan cache, obtained either from a cache container
 * looked up via JNDI or from a cache manager created from a config file.
 */
public class InfinispanCacheProvider extends SusiBaseCacheProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned in serviceStart and then dereferenced directly by every cache operation below.
	 */
	private Cache<Object, Object> cache = null;

	/**
	 * Non-null only after newCache took the config-file branch; containers found through JNDI are
	 * never held here, so serviceStop leaves them running.
	 */
	private DefaultCacheManager manager = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void serviceStart(STL stl) throws Throwable {
		stl.debug("init InfinispanCacheProvider '" + buildCfgHierarchyInfo() + "' with config :" + getAttributes());

		cache = (Cache<Object, Object>) cache(stl);
	}

	@Override
	protected void serviceStop(STL stl) throws Throwable {
		// clearOnReload defaults to false, so by default entries survive a stop. When it is true,
		// entries are cleared only if a cache was actually obtained.
		if( getAttrValBool("clearOnReload", false) ) {
			stl.debug("InfinispanCacheProvider clearOnReload is true for :" + buildCfgHierarchyInfo() + ", clear and remove cache now");
			if( cache != null ) {
				clear(stl);
			}
			remove(stl);
		}
		// A manager built from the file is stopped with the provider; the next start builds a new one.
		if( manager != null ) {
			manager.stop();
			manager = null;
			remove(stl);
		}
	}

	@Override
	protected Object newCache(STL l) throws Exception {
		String cacheContainerJndi = getAttrVal("cacheContainerJNDI", null);
		String cacheContainerFile = getAttrVal("cacheContainerFile", null);
		String cacheName = getAttrVal("cacheName", null);

		// JNDI takes precedence: if both attributes are set, the config file is ignored. A value
		// made only of whitespace counts as unset.
		if( cacheContainerJndi != null && cacheContainerJndi.trim().length() > 0 ) {
			l.debug("InfinispanCacheProvider '" + getKey() + "' newCache called for cacheContainerJndi :" + cacheContainerJndi + ", and cacheName :" + cacheName);
			final InitialContext ic = new InitialContext();
			try {
				final CacheContainer cc = (CacheContainer) ic.lookup(cacheContainerJndi);
				// A null cacheName selects the container's default cache.
				if( cacheName == null )
					return cc.getCache();
				else
					return cc.getCache(cacheName);
			} finally {
				// The naming context is closed in finally whether the lookup succeeds or throws,
				// including the ClassCastException raised when the bound object is not a
				// CacheContainer.
				ic.close();
			}
		} else if( cacheContainerFile != null && cacheContainerFile.trim().length() > 0 ) {
			l.debug("InfinispanCacheProvider '" + getKey() + "' newCache called for cacheContainerFile :" + cacheContainerFile + ", and cacheName :" + cacheName);

			// The configured name is resolved through cfgFileCore, and the resulting file must
			// exist before a manager is built from its absolute path.
			final File f = cfgFileCore(cacheContainerFile);
			if( f.exists() == false ) {
				// this will cause an exception!
				throw new Exception("Unable to create InfinispanCacheProvider '" + buildCfgHierarchyInfo() + 
						"' - Config file does not exist: " + f.getAbsolutePath());
			}

			// Kept so that serviceStop stops it.
			manager = new DefaultCacheManager(f.getAbsolutePath());
			if( cacheName == null )
				return manager.getCache();
			else
				return manager.getCache(cacheName);
		}

		// Reached only when both cacheContainerJNDI and cacheContainerFile are null or blank.
		throw new Exception("Unable to create InfinispanCacheProvider '" + buildCfgHierarchyInfo() + "' - NO 'cacheContainerJNDI' and NO 'cacheContainerFile' configured");
	}

	@Override
	public List<Object> get(Iterable<Object> keys, STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - get :" + keys); }

		// Missing keys are skipped instead of being stored as null, so the result can be shorter
		// than keys and positions do not line up: keys [a, b, c] with b absent give [value of a,
		// value of c].
		final List<Object> list = new ArrayList<Object>();
		for( Object o : keys ) {
			Object val = cache.get(o);
			if( val != null ) {
				list.add(val);
			}
		}
		return list;		
	}

	@Override
	public List<Object> getNN(Iterable<Object> keys, STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - getNN :" + keys); }

		final List<Object> list = new ArrayList<Object>();
		for( Object o : keys ) {
			Object val = cache.get(o);
			if( val != null ) {
				list.add(val);
			} else {
				// Fails on the first missing key; values already collected for earlier keys are
				// discarded.
				throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, String.valueOf(o), buildCfgHierarchyInfo());				
			}
		}
		return list;		
	}

	@Override
	public boolean exists(Object key, STL l) throws SException {
		// Unlike the other operations, this one writes no trace log.
		return cache.containsKey(key);
	}

	@Override
	public Object get(Object key, STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - get :" + key); }

		return cache.get(key);
	}

	@Override
	public Object getNN(Object key, STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - getNN :" + key); }

		// Goes through get, so a trace line is written both here and in get.
		final Object obj = get(key, l);
		if( obj == null ) {
			throw new SException(SExceptionInfoCache.NotNullAbleCacheEntryNotFoundWithKey, String.valueOf(key), buildCfgHierarchyInfo());
		}
		return obj;
	}

	@Override
	public void remove(Object key, STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - remove :" + key); }

		cache.remove(key);
	}

	@Override
	public void remove(Iterable<?> keys, STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - remove :" + keys); }

		for( Object obj : keys )
			cache.remove(obj);
	}

	@Override
	public void add(EllaNorEntry<?, ?> entry, STL l) throws SException {
		// The log shows the single key when one is set, and otherwise the key collection.
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - add :" + (entry.key() != null ? entry.key() : entry.keys())); }

		put(entry, l);
	}

	@Override
	public void add(List<? extends EllaNorEntry<?, ?>> entries, STL l) throws SException {
		for( EllaNorEntry<?, ?> e : entries ) {
			l.trace("InfinispanCacheProvider '" + getKey() + "' - add :" + (e.key() != null ? e.key() : e.keys()));
		}

		// bulk store into cache
		cache.putAll(toMap(entries));
	}

	@Override
	public void clear(STL l) throws SException {
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - clear"); }

		cache.clear();
	}

	@Override
	public long size(STL l) throws SException {
		// The int count from the cache is widened to the long the interface returns.
		final int count = cache.size();
		if( l.shouldLog().trace() ) { l.trace("InfinispanCacheProvider '" + getKey() + "' - size :" + count); }
		return count;
	}

	@Override
	public String stats(STL l) throws SException {
		final int count = cache.size();

		return "InfinispanCacheProvider '" + getKey() + "' is holding '" + count + "' entries";
	}

	@Override
	public String cacheKey() {
		// Returns the same hierarchy string that the exception and log messages use to identify
		// this provider.
		return buildCfgHierarchyInfo();
	}

	/**
	 * Stores the entry's value under its single key, or under each of its keys.
	 * 
	 * @param cacheEntry
	 * @param l
	 */
	private void put(EllaNorEntry<?, ?> cacheEntry, STL l) {
		// A single key takes precedence; keys() is consulted only when key() is null.
		if( cacheEntry.key() != null ) {
			cache.put(cacheEntry.key(), cacheEntry.value());
		} else {
			// put a map
			cache.putAll(toMap(cacheEntry));
		}
	}

	private Map<Object, Object> toMap(EllaNorEntry<?, ?> cacheEntry) {
		final Map<Object, Object> map = new HashMap<Object, Object>();
		if( cacheEntry.key() != null ) {
			map.put(cacheEntry.key(), cacheEntry.value());
		} else {
			// Each key maps to the same value object, e.g. keys [k1, k2] with value v give {k1=v,
			// k2=v}.
			for( Object key : cacheEntry.keys() ) {
				map.put(key, cacheEntry.value());
			}
		}
		return map;
	}

	private Map<Object, Object> toMap(List<? extends EllaNorEntry<?, ?>> cacheEntries) {
		final Map<Object, Object> map = new HashMap<Object, Object>();
		// Same expansion as the single-entry form, applied to each entry in list order, so a later
		// entry overwrites a shared key.
		for( EllaNorEntry<?, ?> cacheEntry : cacheEntries ) {
			if( cacheEntry.key() != null ) {
				map.put(cacheEntry.key(), cacheEntry.value());
			} else {
				for( Object key : cacheEntry.keys() ) {
					map.put(key, cacheEntry.value());
				}
			}
		}
		return map;
	}
}
