package com.lanbelor.generalpurpose.utils.map;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Map that only its subclass can change: others read it through get and keySet.
 */
public class UnmodifiableMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<K, V> map = new HashMap<K, V>();

	protected V put(K key, V value) {
		return map.put(key, value);
	}

	public V get(Object key) {
		return map.get(key);
	}

	public Set<K> keySet() {
		return Collections.unmodifiableSet(map.keySet());
	}
}
