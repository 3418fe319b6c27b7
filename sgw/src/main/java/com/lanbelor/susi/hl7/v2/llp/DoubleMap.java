package com.lanbelor.susi.hl7.v2.llp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that can be read in both directions: value by key (get) and key by value (rget).
 */
public class DoubleMap<K, V> {

	private final Map<K, V> forward = new HashMap<K, V>();
	private final Map<V, K> reverse = new HashMap<V, K>();

	public void put(K key, V value) {
		forward.put(key, value);
		reverse.put(value, key);
	}

	public V get(K key) {
		return forward.get(key);
	}

	public K rget(V value) {
		return reverse.get(value);
	}

	public Set<K> keySet() {
		return forward.keySet();
	}

	public Collection<V> valueSet() {
		return forward.values();
	}
}
