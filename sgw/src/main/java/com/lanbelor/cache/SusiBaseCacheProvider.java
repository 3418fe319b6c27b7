package com.lanbelor.cache;

import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.util.List;

/**<pre>
 * base of the cache providers (a service): entries are added under a key (or several keys) and read,
 * checked, removed by key.
 * The cache itself is made by newCache(stl) on the first call of cache(stl) and kept until remove(stl).
 * Attribute clearOnReload: the entries are cleared when the service stops.
 * </pre>
 */
public abstract class SusiBaseCacheProvider extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	private transient Object cache;

	/** @return the cache object of this provider (e.g. a map, a datasource) */
	protected abstract Object newCache(STL stl) throws Exception;

	/** @return the cache, made by newCache when there is none */
	protected synchronized Object cache(STL stl) throws Exception {
		if (cache == null)
			cache = newCache(stl);
		return cache;
	}

	/** drops the cache; the next cache(stl) makes a new one */
	protected synchronized void remove(STL stl) {
		cache = null;
	}

	/** @return the file name resolved against the configuration directory (absolute names as they are) */
	public File cfgFileCore(String name) {
		File f = new File(name);
		return f.isAbsolute() ? f : new File(CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR(), name);
	}

	public abstract void add(EllaNorEntry<?, ?> entry, STL l) throws SException;

	public abstract void add(List<? extends EllaNorEntry<?, ?>> entries, STL l) throws SException;

	public abstract Object get(Object key, STL l) throws SException;

	public abstract List<Object> get(Iterable<Object> keys, STL l) throws SException;

	/** like get, an entry not found is an SException */
	public abstract Object getNN(Object key, STL l) throws SException;

	public abstract List<Object> getNN(Iterable<Object> keys, STL l) throws SException;

	public abstract boolean exists(Object key, STL l) throws SException;

	public abstract void remove(Object key, STL l) throws SException;

	public abstract void remove(Iterable<?> keys, STL l) throws SException;

	public abstract void clear(STL l) throws SException;

	public abstract long size(STL l) throws SException;

	public abstract String stats(STL l) throws SException;

	public abstract String cacheKey();
}
