/*
 * Keeps an X509 CRL together with its next expiration time and an endpoint string; the CRL and
 * expiration accessors synchronize on the item.
 */
package com.lanbelor.security.pki.ca.crl;

import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Thread-safe container for the CRL and its expiration date.
 */
public class CRLCacheItem {

    private X509CRL crl;

    private DateTime nextExpiration;

    private String endpoint;

    public synchronized X509CRL getCRL() {
        return this.crl;
    }

    public synchronized void setCRL(X509CRL crl) {
        this.crl = crl;
    }

    public synchronized DateTime getNextExpiration() {
        return this.nextExpiration;
    }

    public synchronized void setNextExpiration(DateTime exp) {
        this.nextExpiration = exp;
    }

    
    /**
     * Two items are equal when their CRLs list the same revoked entries, regardless of order,
     * expiration or endpoint; X509CRLEntry equality compares encoded forms.
     */
    @Override
    public boolean equals(Object obj) {
        
        if(obj instanceof CRLCacheItem) {
            
            CRLCacheItem oci = (CRLCacheItem) obj;
            
            Set<? extends X509CRLEntry> toCheckSerials = oci.getCRL().getRevokedCertificates();
            
            Set<? extends X509CRLEntry> mySerials = this.getCRL().getRevokedCertificates();
            
            // getRevokedCertificates returns null for a CRL with no entries, so two such CRLs are
            // equal, while one empty and one non-empty are not.
            if(toCheckSerials == null || mySerials == null)
                return toCheckSerials == null && mySerials == null;
            
            if(toCheckSerials.size() != mySerials.size())
                return false;
            
            return mySerials.stream().allMatch(x -> toCheckSerials.contains(x));
        } else {
            return false;
        }
        
    }
    
    
    public String getEndpoint() {
        return endpoint;
    }
    
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
    
}
