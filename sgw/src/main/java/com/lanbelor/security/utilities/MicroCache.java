/*
 * Holds one value with a deadline in epoch milliseconds. setPayload and renew move the deadline
 * cacheIntervalSec ahead, and invalidate sets it to zero. A read after the deadline discards the
 * value, so a later renew cannot bring it back.
 */
package com.lanbelor.security.utilities;

public class MicroCache<E> {
    private E payload;
    private int cacheIntervalSec;
    private long nextInvalidation;

    public MicroCache(int cacheIntervalSec) {
        this.cacheIntervalSec = cacheIntervalSec;
        this.payload = null;
        this.nextInvalidation = 0L;
    }

    public MicroCache<E> setPayload(E payLoad){
        this.payload = payLoad;
        // Multiplying by 1000L makes the product long, so 60 seconds gives now plus 60000 ms
        // without int overflow.
        this.nextInvalidation = System.currentTimeMillis() + cacheIntervalSec * 1000L;
        return this;
    }
    public E getPayload(){
        if(isExpired()){
            this.payload = null;
        }
        return this.payload;
    }

    public MicroCache<E> renew(){
        this.nextInvalidation = System.currentTimeMillis() + cacheIntervalSec * 1000L;
        return this;
    }

    public MicroCache<E> invalidate(){
        this.nextInvalidation = 0L;
        return this;
    }
    public boolean isExpired(){
        return System.currentTimeMillis() > this.nextInvalidation;
    }

    public boolean hasPayload(){
        return getPayload() == null ? false:true;
    }

}
