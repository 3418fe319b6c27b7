/*
 * Shares objects between the handlers of one transaction through a HashMap; storing under an
 * existing key replaces the old object, and an unknown key reads back null.
 */
package com.lanbelor.susi.core.service.transaction;

import java.util.HashMap;

public class SusiTransactionDataImpl implements SusiTransactionData {

	private final HashMap<String, Object> cache = new HashMap<String, Object>();

	public SusiTransactionDataImpl() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getCachedObject(String key) {
		return (T) cache.get(key);
	}

	@Override
	public void storeCachedObject(String key, Object o) {
		cache.put(key, o);
	}
}
