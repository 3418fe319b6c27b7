package com.lanbelor.cache.entry;

import com.lanbelor.cache.EllaNorEntry;

/** a byte array stored under a String key */
public class ByteCacheEntry extends EllaNorEntry<String, byte[]> {

	public ByteCacheEntry(String key, byte[] value) {
		super(key, value);
	}
}
