/*
 * Wraps a caller-supplied concurrent map from keys to MicroCache entries. Each put starts a
 * one-thread daemon executor that sweeps the map and removes expired entries. put stores the new
 * entry while the sweep runs, then waits up to five seconds for the sweep before shutting the
 * executor down. get returns the entry's payload, which MicroCache clears once expired.
 */
package com.lanbelor.security.utilities;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.log4j.Logger;

public class MicroCacheHelper<K, V> {
	private static final Logger l = Logger.getLogger(MicroCacheHelper.class);
	private final ConcurrentHashMap<K, MicroCache<V>> hm;
	private BasicThreadFactory bTfactory;

	public MicroCacheHelper(ConcurrentHashMap<K, MicroCache<V>> map) {
		this.hm = map;
		bTfactory = new BasicThreadFactory.Builder().namingPattern("microcache-%d").daemon(true).build();
	}

	public void put(K key, V value) {
		// Plain values get a fixed 60-second lifetime.
		MicroCache<V> mc = new MicroCache<>(60);
		mc.setPayload(value);
		put(key, mc);
	}

	public void put(K key, MicroCache<V> cache) {
		l.debug("Adding an entry in cache");
		/*
		 * Here I'm going to do the cleanup remove first the non valid elements
		 */
		l.debug("Starting the executor to remove data");
		ExecutorService executor = Executors.newSingleThreadExecutor(bTfactory);

		executor.submit(() -> {
			hm.entrySet().stream().forEach(x -> {
				l.debug("Checking if I have to purge some elements from the cache");
				MicroCache<V> value = x.getValue();
				if (value.isExpired()) {
					l.debug("Found an expired value: " + value);
					value.invalidate();
					// The two-argument remove deletes the key only if it still maps to this exact
					// entry, so a fresh entry put under the same key during the sweep is kept.
					hm.remove(x.getKey(), value);
					l.debug("Invalidated cache item");
				} else {
					l.debug("Nothing purged");
				}
			});
		});
		hm.put(key, cache);
		try {
            l.debug("attempt to shutdown executor");
            executor.shutdown();
            // put blocks for at most five seconds here; if the sweep is still running, shutdownNow
            // in the finally block interrupts it.
            executor.awaitTermination(5, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            l.error("tasks interrupted");
        }
        finally {
            if (!executor.isTerminated()) {
                l.error("cancel non-finished tasks");
            }
            executor.shutdownNow();
            l.debug("shutdown finished");
        }

	}

	public V get(K key) {
		MicroCache<V> vv = hm.get(key);
		if (vv != null) {
			return vv.getPayload();
		} else {
			return null;
		}
	}

}
