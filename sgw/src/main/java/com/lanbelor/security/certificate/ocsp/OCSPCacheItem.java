package com.lanbelor.security.certificate.ocsp;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * An item of caching for an OCSP request. It holds the certificate and the status of the verification of this certificate.
 */
public class OCSPCacheItem{

	private X509Certificate cert;
	private boolean status;
	
	public synchronized X509Certificate getCert() {
		return cert;
	}
	
	public synchronized void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public synchronized boolean gestStatus() {
		return status;
	}
	
	public synchronized void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * When comparing a {@link OCSPCacheItem} object to another one.
	 * we have some cases:
	 *  a) The status differs: not equal
	 *  b) the object is a different one: not equal
	 *  c) We need to verify the signature of the certificate cached here
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof OCSPCacheItem) {
			OCSPCacheItem other = (OCSPCacheItem) obj;
			if(other.gestStatus() == this.gestStatus()) {
				if(Arrays.equals(other.getCert().getSignature(), this.getCert().getSignature())) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
}
