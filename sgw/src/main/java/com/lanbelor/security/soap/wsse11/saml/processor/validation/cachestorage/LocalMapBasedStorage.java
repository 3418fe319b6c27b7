/*
 * Holds one lazily created, process-wide OpenSAML in-memory storage service with a fixed id;
 * callers reach it through getInstance and then getMap.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation.cachestorage;

import net.shibboleth.utilities.java.support.component.ComponentInitializationException;

import org.opensaml.storage.impl.MemoryStorageService;

public class LocalMapBasedStorage {
	
	/**
	 * Volatile so that threads skipping the lock in getInstance see only a fully constructed
	 * instance.
	 */
	private static volatile LocalMapBasedStorage instance = null;
	private final MemoryStorageService mss;
	
	private LocalMapBasedStorage() {
		mss = new MemoryStorageService();
		mss.setId("LocalMapBasedStorage");
		try {
			// The service must be initialized before use; a failure becomes an unchecked
			// IllegalStateException.
			mss.initialize();
		} catch (ComponentInitializationException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static LocalMapBasedStorage getInstance() {
        if (instance == null) {
            synchronized (LocalMapBasedStorage.class) {
                // Rechecked under the lock so that two racing threads create only one instance.
                if (instance == null) {
                	instance = new LocalMapBasedStorage();
                }
            }
        }
        return instance;
	}

	public synchronized MemoryStorageService getMap() {
		return this.mss;
	}

}
