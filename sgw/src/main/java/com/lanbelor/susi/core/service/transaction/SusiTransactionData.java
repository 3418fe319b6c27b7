package com.lanbelor.susi.core.service.transaction;

/** the data of one transaction (received message, response, ...) plus objects handlers store for later handlers */
public interface SusiTransactionData {

	<T> T getCachedObject(String key);

	void storeCachedObject(String key, Object o);
}
