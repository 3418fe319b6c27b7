package com.lanbelor.cache;

import java.util.List;

/** A cache entry: a value stored under one key, or under each of several keys (then key() is null). */
public class EllaNorEntry<K, V> {

	private final K key;
	private final List<K> keys;
	private final V value;

	public EllaNorEntry(K key, V value) {
		this.key = key;
		this.keys = null;
		this.value = value;
	}

	public EllaNorEntry(List<K> keys, V value) {
		this.key = null;
		this.keys = keys;
		this.value = value;
	}

	public K key() {
		return key;
	}

	public List<K> keys() {
		return keys;
	}

	public V value() {
		return value;
	}

	@Override
	public String toString() {
		return (key != null ? key : keys) + "=" + value;
	}
}
