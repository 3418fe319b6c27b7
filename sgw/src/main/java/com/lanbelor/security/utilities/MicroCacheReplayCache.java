/*
 * Implements the WSS4J ReplayCache over a plain HashMap from identifiers to MicroCache entries,
 * with every method synchronized on the instance to guard the map. Each add first drops expired
 * entries, then stores the identifier with its own lifetime. contains reports true only for an
 * entry that is present and not expired.
 */
package com.lanbelor.security.utilities;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.wss4j.common.cache.ReplayCache;

public class MicroCacheReplayCache implements ReplayCache {
    Logger l = Logger.getLogger(MicroCacheReplayCache.class);
    HashMap<String, MicroCache<String>> hm = new HashMap<String, MicroCache<String>>();


    public MicroCacheReplayCache() {
        l.debug("Here");
    }

    @Override
    public synchronized void close() throws IOException {
        // Only expires the entries; they stay in the map until a later add purges them.
        hm.entrySet().forEach(x -> x.getValue().invalidate());
        l.debug("Closed cache");
    }

    @Override
    public synchronized void add(String identifier) {
        l.debug("Adding " + identifier);
        // getPayload clears and returns null for expired entries, so this purges them before the
        // new one is stored.
        hm.values().removeIf(v -> v.getPayload() == null);
        MicroCache<String> mc = new MicroCache<String>(60);
        mc.setPayload(identifier);
        hm.put(identifier, mc);
    }

    @Override
    public synchronized void add(String identifier, long timeToLive) {
        l.debug("Adding " + identifier + " for " + timeToLive);
        hm.values().removeIf(v -> v.getPayload() == null);
        // timeToLive is used as the lifetime in seconds.
        MicroCache<String> mc = new MicroCache<String>((int) timeToLive);
        mc.setPayload(identifier);
        hm.put(identifier, mc);
    }

    @Override
    public synchronized boolean contains(String identifier) {
        l.debug("Searching " + identifier);
        boolean retval  = true;
        MicroCache<String> value = hm.get(identifier);
        if(value == null){
            retval= false;
        }else{
            if(value.getPayload() == null){
                retval = false;
            }
        }
        return retval;
    }
}
